/*
 * Builds a TSCreator and installs it as TSCreator.curCreator, keeping its own reference in tscObj.
 */
package testSuit;

import gui.TSCreator;

public class TSCtest
{
	public TSCreator tscObj;
	public TSCtest() throws Exception
	{
		tscObj  = new TSCreator();
		TSCreator.curCreator = tscObj;
	}
	
}
