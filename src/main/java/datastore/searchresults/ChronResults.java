/*
 * Holds search hits for chron columns and builds each hit's Searchpoint. It adds the series the
 * point lies in and the inherited comments, and turns the value into polarity text used as the
 * qualifier.
 */
package datastore.searchresults;

import datastore.Datapoint;

import java.util.ArrayList;

public class ChronResults {
		
	public String foundString;
	public ArrayList<String> Synonyms = null;
	public ArrayList<Searchpoint> chron = null;
	
	public ChronResults() {
		chron = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
	}

	public ChronResults(String s) {
		chron = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
		foundString = s;
	}
	
	public static Searchpoint getChronpoint(Datapoint p, ArrayList<String> hierarchy, 
				Double prevAge, String prevChron) {
	
		Searchpoint s = new Searchpoint(p, hierarchy);
		
		//series
		if (s.Comments != null) {
			// The series is prepended first and prevChron after it, so the text reads prevChron +
			// "Within " + series + base comments.
			s.Comments = "Within " + p.series + s.Comments;
		}
		else s.Comments = "Within " + p.series;
		
		//previous comments
		if (s.Comments != null) {
			s.Comments = prevChron + s.Comments;
		}
		else s.Comments = prevChron;
		
		//qualifier polarity
		if (p.value != null) {
			String polarity = "";
			if (p.value.equals("N")) {
				polarity = "Normal Polarity";
			}
			else if (p.value.equals("R")) {
				polarity = "Reverse Polarity";
			}
			else if (p.value.equals("U")) {
				polarity = "Undefined Polarity";
			}
			s.Qualifier = polarity;
		}
		//htmlize
		if (s.Comments != null)
			s.Comments = "<html><p>"+s.Comments+"</html></p>";
			
		return s;
		
	}
}
