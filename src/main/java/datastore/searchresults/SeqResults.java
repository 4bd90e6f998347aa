/*
 * Holds search hits for sequence columns and builds each hit's Searchpoint. It uses the direction
 * as the qualifier and turns the numeric value into a magnitude label placed ahead of the
 * inherited comments.
 */
package datastore.searchresults;

import datastore.Datapoint;

import java.util.ArrayList;

public class SeqResults {
		
	public String foundString;
	public ArrayList<String> Synonyms = null;
	public ArrayList<Searchpoint> sequence = null;
	
	public SeqResults() {
		sequence = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
	}

	public SeqResults(String s) {
		sequence = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
		foundString = s;
	}
	
	public static Searchpoint getSeqpoint(Datapoint p, ArrayList<String> hierarchy, 
		Double prevAge, String prevSeq) {
	
		Searchpoint s = new Searchpoint(p, hierarchy);

		//direction
		s.Qualifier = p.direction;
		
		//previous comments
		if (s.Comments != null)
			s.Comments = prevSeq + s.Comments;
		else s.Comments = prevSeq;
		
		//magnitude
		if (p.value != null) {
			// Only 0.75, 0.5 and 0.25 get a label; any other value leaves "Magnitude = " with no
			// label. The magnitude goes in front of prevSeq, so 0.5 gives "Magnitude = Medium; " +
			// prevSeq + base comments.
			String mag = "";
			if (p.value.equals(0.75))
				mag = "Major; ";
			else if (p.value.equals(0.5))
				mag = "Medium; ";
			else if (p.value.equals(0.25))
				mag = "Minor; ";
			if (s.Comments != null)
				s.Comments = "Magnitude = " +mag+ s.Comments;
			else s.Comments = "Magnitude = " +mag;
		}
		
		//htmlize
		if (s.Comments != null)
			s.Comments = "<html><p>"+s.Comments+"</html></p>";
	
		return s;
	}

}
