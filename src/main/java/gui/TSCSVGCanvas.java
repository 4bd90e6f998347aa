package gui;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;

/**
 * The canvas charts are shown on. With a user agent, a click on an element carrying a popup
 * (attribute "popup", or a script alert) shows it through the agent.
 */
public class TSCSVGCanvas extends JSVGCanvas {
	private static final long serialVersionUID = 1L;

	protected TSCSVGUserAgent agent;

	public TSCSVGCanvas() {
		super();
	}

	public TSCSVGCanvas(TSCSVGUserAgent agent) {
		super(agent, true, true);
		this.agent = agent;
		setDocumentState(ALWAYS_DYNAMIC);
	}

	/** setDocument comes here with the document as an SVG DOM (cloned if it was another DOM). */
	public void setSVGDocument(SVGDocument doc) {
		if (agent != null && doc != null) {
			((EventTarget) doc.getDocumentElement()).addEventListener("click", new EventListener() {
				public void handleEvent(Event evt) {
					Node n = (Node) evt.getTarget();
					while (n instanceof Element) {
						String popup = ((Element) n).getAttribute("popup");
						if (popup != null && popup.length() > 0) {
							final String text = popup;
							String base = ((Element) n).getAttribute("popupbase");
							agent.docbase = (base != null && base.length() > 0) ? base : null;
							java.awt.EventQueue.invokeLater(new Runnable() {
								public void run() {
									agent.showPopup(text);
								}
							});
							return;
						}
						n = n.getParentNode();
					}
				}
			}, false);
		}
		super.setSVGDocument(doc);
	}
}
