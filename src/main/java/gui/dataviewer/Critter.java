/*
 * Holds a display label and a list of Source entries, each naming the data column it came from.
 */
package gui.dataviewer;

import datastore.DataColumn;

import java.util.Iterator;
import java.util.Vector;

public class Critter
{
	public class Source
	{
		public DataColumn col;
	};
	
	public Vector sources = new Vector();
	public String label = "";

	public Iterator getSourcesIter()
	{
		return sources.iterator();
	}
}
