/*
 * Holds one found string, its synonyms and an event list of Searchpoint entries; either
 * constructor leaves both lists empty, never null.
 */
package datastore.searchresults;

import java.util.ArrayList;

public class EventResults {

	public String foundString;
	public ArrayList<String> Synonyms = null;
	public ArrayList<Searchpoint> event = null;

	public EventResults() {
		event = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
	}

	public EventResults(String s) {
		event = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
		foundString = s;
	}
}
