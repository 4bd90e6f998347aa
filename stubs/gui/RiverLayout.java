/*
 * Sizing and layout repeat the same three steps. lines() splits the visible components into lines
 * and numbers each one's tab by the count of "tab" marks so far on its line. tabStops() places the
 * stops, and components then go left to right from their stop, with hgap between them.
 */
package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A small stand-in for the RiverLayout manager the code uses: components flow left to right;
 * constraints "br" (new line), "p" (new paragraph: new line after a wider gap), "tab" (next tab
 * stop, aligned across lines), "hfill" (stretch to the right edge), "vtop" (top of the line
 * instead of centred), "left"/"center" (alignment of the line).
 */
public class RiverLayout implements LayoutManager {
	private int hgap = 5, vgap = 5;
	private HashMap constraints = new HashMap();

	public void addLayoutComponent(String name, Component comp) {
		constraints.put(comp, name == null ? "" : " " + name.toLowerCase() + " ");
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	private boolean has(Component c, String key) {
		String s = (String) constraints.get(c);
		return s != null && s.indexOf(" " + key + " ") >= 0;
	}

	/** Lines of visible components; each component's tab index is kept in tabs. */
	private ArrayList lines(Container target, HashMap tabs) {
		ArrayList lines = new ArrayList();
		ArrayList line = null;
		int tab = 0;
		for (int i = 0; i < target.getComponentCount(); i++) {
			Component c = target.getComponent(i);
			if (!c.isVisible())
				continue;
			if (line == null || has(c, "br") || has(c, "p")) {
				line = new ArrayList();
				lines.add(line);
				tab = 0;
			}
			if (has(c, "tab"))
				tab++;
			tabs.put(c, Integer.valueOf(tab));
			line.add(c);
		}
		return lines;
	}

	/** x of each tab stop, the widest position any line reaches before it. */
	private int[] tabStops(ArrayList lines, HashMap tabs) {
		int max = 0;
		for (Object o : tabs.values())
			max = Math.max(max, ((Integer) o).intValue());
		int[] stops = new int[max + 1];
		// Stop t is the furthest x any line reaches after its tab t-1 components: widths 40 and 30
		// from stop 0 give 0+45+35 = 80.
		for (int t = 1; t <= max; t++) {
			for (int l = 0; l < lines.size(); l++) {
				int x = stops[t - 1];
				boolean seen = false;
				for (Object o : (ArrayList) lines.get(l)) {
					Component c = (Component) o;
					if (((Integer) tabs.get(c)).intValue() == t - 1) {
						x += c.getPreferredSize().width + hgap;
						seen = true;
					}
				}
				if (seen)
					stops[t] = Math.max(stops[t], x);
			}
			stops[t] = Math.max(stops[t], stops[t - 1]);
		}
		return stops;
	}

	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			HashMap tabs = new HashMap();
			ArrayList lines = lines(target, tabs);
			int[] stops = tabStops(lines, tabs);
			int w = 0, h = 0;
			for (int l = 0; l < lines.size(); l++) {
				ArrayList line = (ArrayList) lines.get(l);
				int x = 0, lh = 0, tab = 0;
				for (Object o : line) {
					Component c = (Component) o;
					int t = ((Integer) tabs.get(c)).intValue();
					if (t != tab) {
						x = stops[t];
						tab = t;
					}
					Dimension d = c.getPreferredSize();
					x += d.width + hgap;
					lh = Math.max(lh, d.height);
				}
				w = Math.max(w, x);
				h += lh + vgap + (l > 0 && has((Component) line.get(0), "p") ? vgap : 0);
			}
			Insets in = target.getInsets();
			return new Dimension(w + hgap + in.left + in.right, h + vgap + in.top + in.bottom);
		}
	}

	public Dimension minimumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			HashMap tabs = new HashMap();
			ArrayList lines = lines(target, tabs);
			int[] stops = tabStops(lines, tabs);
			Insets in = target.getInsets();
			int right = target.getWidth() - in.right - hgap;
			int y = in.top + vgap;
			for (int l = 0; l < lines.size(); l++) {
				ArrayList line = (ArrayList) lines.get(l);
				if (l > 0 && has((Component) line.get(0), "p"))
					y += vgap;
				int lh = 0, x = 0, tab = 0;
				int[] xs = new int[line.size()];
				for (int i = 0; i < line.size(); i++) {
					Component c = (Component) line.get(i);
					int t = ((Integer) tabs.get(c)).intValue();
					if (t != tab) {
						x = stops[t];
						tab = t;
					}
					xs[i] = x;
					Dimension d = c.getPreferredSize();
					x += d.width + hgap;
					lh = Math.max(lh, d.height);
				}
				int left = in.left + hgap;
				if (has((Component) line.get(0), "center"))
					left += Math.max(0, (right - left - (x - hgap)) / 2);
				for (int i = 0; i < line.size(); i++) {
					Component c = (Component) line.get(i);
					Dimension d = c.getPreferredSize();
					int w = d.width;
					if (has(c, "hfill"))
						w = Math.max(w, right - left - xs[i]);
					int cy = has(c, "vtop") ? y : y + (lh - d.height) / 2;
					c.setBounds(left + xs[i], cy, w, d.height);
				}
				y += lh + vgap;
			}
		}
	}
}
