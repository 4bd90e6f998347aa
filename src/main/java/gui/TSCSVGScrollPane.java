package gui;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.swing.JSVGScrollPane;

/**
 * Scroll pane around a TSCSVGCanvas, able to go back to the 1:1 view and to center the chart.
 */
public class TSCSVGScrollPane extends JSVGScrollPane {
	private static final long serialVersionUID = 1L;

	protected TSCSVGCanvas tscCanvas;

	public TSCSVGScrollPane(TSCSVGCanvas canvas) {
		super(canvas);
		tscCanvas = canvas;
	}

	/** Shows the chart at 1:1 from its top left corner. */
	public void resetTransform() {
		tscCanvas.setRenderingTransform(new AffineTransform());
	}

	/** Moves the chart so its middle is in the middle of the view, at the current scale. */
	public void recenter() {
		GraphicsNode gn = tscCanvas.getGraphicsNode();
		if (gn == null) return;
		Rectangle2D b = gn.getBounds();
		if (b == null) return;
		AffineTransform at = tscCanvas.getRenderingTransform();
		if (at == null) at = new AffineTransform();
		Rectangle2D s = at.createTransformedShape(b).getBounds2D();
		Dimension d = tscCanvas.getSize();
		AffineTransform t = AffineTransform.getTranslateInstance(
				(d.width - s.getWidth()) / 2 - s.getX(), (d.height - s.getHeight()) / 2 - s.getY());
		t.concatenate(at);
		tscCanvas.setRenderingTransform(t);
	}

	/** Scales the whole chart into the view. */
	public void fit() {
		GraphicsNode gn = tscCanvas.getGraphicsNode();
		if (gn == null) return;
		Rectangle2D b = gn.getBounds();
		Dimension d = tscCanvas.getSize();
		if (b == null || b.getWidth() <= 0 || b.getHeight() <= 0 || d.width <= 0) return;
		double sc = Math.min(d.width / b.getWidth(), d.height / b.getHeight());
		AffineTransform t = AffineTransform.getScaleInstance(sc, sc);
		t.translate(-b.getX(), -b.getY());
		tscCanvas.setRenderingTransform(t);
		recenter();
	}
}
