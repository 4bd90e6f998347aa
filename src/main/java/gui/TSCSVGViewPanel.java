package gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.w3c.dom.svg.SVGDocument;

/**
 * A panel showing one SVG document in a scrollable TSCSVGCanvas. Subclasses make the document in
 * draw().
 */
public class TSCSVGViewPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected SVGDocument doc;
	public TSCSVGCanvas canvas;
	public TSCSVGScrollPane scrollPane;
	protected TSCSVGUserAgent agent;
	protected boolean recenterOnRedraw = false;

	public TSCSVGViewPanel(SVGDocument doc, TSCSVGUserAgent agent) {
		super(new BorderLayout());
		if (agent == null)
			agent = new TSCSVGUserAgent(this);
		this.agent = agent;
		canvas = new TSCSVGCanvas(agent);
		scrollPane = new TSCSVGScrollPane(canvas);
		add(scrollPane, BorderLayout.CENTER);
		canvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
			public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
				if (recenterOnRedraw) {
					recenterOnRedraw = false;
					scrollPane.fit();
				}
			}
		});
		if (doc != null)
			setDocument(doc);
	}

	public SVGDocument getDocument() {
		return doc;
	}

	/** Shows the document (null clears the view). */
	public void setDocument(SVGDocument doc) {
		this.doc = doc;
		canvas.setDocument(doc);
	}

	/** Makes and shows the document; here it shows the current one again. */
	public void draw() {
		setDocument(doc);
	}

	/** When true, the next shown document is fitted into the view and centered. */
	public void setRecenterOnRedraw(boolean b) {
		recenterOnRedraw = b;
	}

	public void zoomIn() {
		canvas.getActionMap().get(TSCSVGCanvas.ZOOM_IN_ACTION).actionPerformed(null);
	}

	public void zoomOut() {
		canvas.getActionMap().get(TSCSVGCanvas.ZOOM_OUT_ACTION).actionPerformed(null);
	}
}
