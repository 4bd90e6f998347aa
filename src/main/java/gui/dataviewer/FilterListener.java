/*
 * Callback that receives the filter whose settings have changed.
 */
package gui.dataviewer;

public interface FilterListener
{
	public void FilterUpdated(Filter filter);
}
