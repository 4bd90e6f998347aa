/*
 * Holds one found string, its synonyms and a list of Searchpoint entries; both constructors
 * replace the null list fields with empty lists.
 */
package datastore.searchresults;

import java.util.ArrayList;

public class ColumnResults {

	public String foundString;
	public ArrayList<String> Synonyms = null;
	public ArrayList<Searchpoint> column = null;

	public ColumnResults() {
		column = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
	}

	public ColumnResults(String s) {
		column = new ArrayList<Searchpoint>();
		Synonyms = new ArrayList<String>();
		foundString = s;
	}
}
