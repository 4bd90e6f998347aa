/*
 * Tests whether a Critter passes and registers listeners for changes.
 */
package gui.dataviewer;

public interface Filter
{
	public boolean pass(Critter c);

	public void addFilterListener(FilterListener fl);
}
