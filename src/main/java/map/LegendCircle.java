/*
 * Paints a legend swatch matching a map circle: a transparent panel MapCircle.SIZE plus 4 pixels
 * square, holding an antialiased filled circle outlined in black.
 */
package map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A legend entry: a filled circle of the given colour with a black outline.
 */
public class LegendCircle extends JPanel {
	private Color color;

	public LegendCircle(Color color) {
		this.color = color;
		setOpaque(false);
		// With SIZE 16 the panel is 20 by 20, leaving a 2-pixel margin on each side for the
		// outline.
		setPreferredSize(new Dimension(MapCircle.SIZE + 4, MapCircle.SIZE + 4));
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Centres the circle in whatever size the layout gives. For a 20-pixel panel, x = (20 -
		// 16) / 2 = 2.
		int x = (getWidth() - MapCircle.SIZE) / 2, y = (getHeight() - MapCircle.SIZE) / 2;
		g.setColor(color);
		g.fillOval(x, y, MapCircle.SIZE, MapCircle.SIZE);
		g.setColor(Color.black);
		g.drawOval(x, y, MapCircle.SIZE, MapCircle.SIZE);
	}
}
