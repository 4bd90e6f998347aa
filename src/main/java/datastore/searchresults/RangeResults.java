/*
 * Holds one found string, its synonyms and a range list of Searchpoint entries; either constructor
 * leaves both lists empty, never null.
 */
package datastore.searchresults;

import java.util.ArrayList;

public class RangeResults {

	public String foundString;
	public ArrayList<String> Synonyms = null;
	public ArrayList<Searchpoint> range = null;

	public RangeResults() {
		range = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
	}

	public RangeResults(String s) {
		range = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
		foundString = s;
	}
}
