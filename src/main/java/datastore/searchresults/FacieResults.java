/*
 * Holds search hits for facies columns and builds each hit's Searchpoint, prefixing the series
 * name and the inherited comments before wrapping the text as HTML.
 */
package datastore.searchresults;

import datastore.Datapoint;

import java.util.ArrayList;

public class FacieResults {
	
	public String foundString;
	public ArrayList<String> Synonyms = null;
	public ArrayList<Searchpoint> facie = null;
	
	public FacieResults() {
		facie = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
	}
	
	public FacieResults(String s) {
		facie = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
		foundString = s;
	}
	
	public static Searchpoint getFaciepoint(Datapoint p, ArrayList<String> hierarchy, 
												Double prevAge, String prevFacie) {
		Searchpoint s = new Searchpoint(p, hierarchy);
		//series
		if (s.Comments != null) {
			// The series part always ends with ". " before the base comments, so the final text
			// reads prevFacie + "Within S. " + base comments.
			s.Comments = "Within " + p.series + ". " + s.Comments;
		}
		else
			s.Comments = "Within " + p.series + ". ";
		
		//previous comments
		if (s.Comments != null)
			s.Comments = prevFacie + s.Comments;
		else s.Comments = prevFacie;
		
		//htmlize
		if (s.Comments != null)
			s.Comments = "<html><p>"+s.Comments+"</html></p>";
		
		return s;
	}
}
