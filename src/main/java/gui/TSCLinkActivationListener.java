/*
 * Only ACTIVATED events act: the link goes to TSCreator.launchBrowser as the URL's external form,
 * or as the event description when getURL() is null.
 */
package gui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens an activated hyperlink in the external browser.
 */
public class TSCLinkActivationListener implements HyperlinkListener {
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			if (e.getURL() != null)
				TSCreator.launchBrowser(e.getURL().toExternalForm());
			else
				TSCreator.launchBrowser(e.getDescription());
		}
	}
}
