package gui.transect;

import gui.TSCSVGUserAgent;

/**
 * User agent of the template loader's preview: a polygon's popup text is its id, and a click on
 * it opens that polygon's popup for editing in the loader instead of showing a popup window.
 */
public class TransectLoaderSVGUserAgent extends TSCSVGUserAgent {
	protected TemplateLoader loader;

	public TransectLoaderSVGUserAgent(TemplateLoader loader) {
		super(loader);
		this.loader = loader;
	}

	public void showPopup(String text) {
		int id;
		try {
			id = Integer.parseInt(text.trim());
		} catch (Exception e) {
			id = -1;
		}
		loader.previewPopupActivated(id);
	}
}
