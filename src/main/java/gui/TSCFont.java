/*
 * Mutable font description holding a family, a fractional size, AWT style bits and a color,
 * convertible to an AWT Font and to and from an SVG style string. Sizes stay fractional, so
 * repeated scaling keeps its precision; the integer size used for Font objects and style strings
 * is floored and held at a minimum of 1. The style-string constructor starts from 12-point plain
 * black Arial and overrides whatever the string specifies.
 */
package gui;

import datastore.Coloring;

import java.awt.Color;
import java.awt.Font;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class TSCFont {
	
	
	protected String family;
	protected double size;
	protected int style;  //in java.awt, ORs of Font.PLAIN, Font.BOLD, and Font.ITALIC)
	protected Color color;
	
	public TSCFont(String family, int type, double size, Color color) {
		this.family = family;
		this.size = size;
		this.style = type;
		this.color = color;
	}
	
	public TSCFont(TSCFont other) {
		this(other.family, other.style, other.size, other.color);
	}
	
	/**
	 * Example: size 10 with scale 1.5 gives 15.0.
	 */
	public TSCFont(TSCFont other, double scale) {
		this(other.family, other.style, other.size*scale, other.color);
	}
	
	public TSCFont(String svgStyle) {
		family = "Arial";
		size = 12;
		style = Font.PLAIN;
		color = Color.BLACK;
		
		setSVGStyle(svgStyle);
	}
	
	/**
	 * Builds a new Font on each call with the floored size, so 9.8 becomes 9.
	 */
	public Font getFont() {
		return new Font(family, style, getSizeInt());
	}
	
	/**
	 * Compares all four fields, with sizes as exact doubles rather than after flooring.
	 */
	public boolean equals(TSCFont other) {
		if (family.equals(other.family) &&
				size == other.size &&
				style == other.style &&
				color == other.color) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Example: 12.7-point bold Arial gives a family of Arial, a size of 12px and a bold weight,
	 * followed by the fill from Coloring.
	 */
	public String getSVGStyle() {
		String ret = "font-family: " + family + "; font-size: " + getSizeInt() + "px;";
		if (isItalic()) ret += " font-style: italic;";
		if (isBold()) ret += " font-weight: bold;";
		ret += Coloring.getFillStyle(getColor());
		
		return ret;
	}
	
	public String getSVGStyleNoColor() {
		String ret = "font-family: " + family + "; font-size: " + getSizeInt() + "px;";
		if (isItalic()) ret += " font-style: italic;";
		if (isBold()) ret += " font-weight: bold;";
		
		return ret;
	}
	
	public final void setSVGStyle(String svgStyle) {
		// Expects "key: value; key: value". Keys are case-insensitive. A part without a value is
		// skipped. A size may end in "px" (as getSVGStyle writes it); an unparsable one keeps the
		// previous size. Italic and bold are only ever added, never cleared.
		StringTokenizer st = new StringTokenizer(svgStyle, ";");

		while (st.hasMoreTokens()) {
			String style = st.nextToken();

			StringTokenizer st2 = new StringTokenizer(style, ":");
			
			try {
				String key = st2.nextToken().trim();
				String value = st2.nextToken().trim();

				if (key.compareToIgnoreCase("font-family") == 0) {
					family = value;
					
				} else if (key.compareToIgnoreCase("font-size") == 0) {
					size = Double.parseDouble(value.replace("px", "").trim());
					
				} else if (key.compareToIgnoreCase("font-style") == 0) {
					if (value.compareToIgnoreCase("italic") == 0) this.style |= Font.ITALIC;
					
				} else if (key.compareToIgnoreCase("font-weight") == 0) {
					if (value.compareToIgnoreCase("bold") == 0) this.style |= Font.BOLD;
					
				} else if (key.compareToIgnoreCase("fill") == 0) {
					color = Coloring.getColorFromStyle(value);
				}
			} catch (NoSuchElementException nsee) {
			} catch (NumberFormatException nfe) {
			}
		}
	}
	
	public String getFamily() {
		return family;
	}
	
	public int getStyle() {
		return style;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setStyle(int newStyle) {
		this.style = newStyle;
	}
	
	public void setColor(Color newColor) {
		this.color = newColor;
	}

	public boolean isBold() {
		if ((style & Font.BOLD) == Font.BOLD) return true;
		return false;
	}
	
	public boolean isItalic() {
		if ((style & Font.ITALIC) == Font.ITALIC) return true;
		return false;
	}
	
	public double getSize() {
		return size;
	}
	
	/**
	 * Example: 0.4 gives 1 and 12.9 gives 12.
	 */
	public int getSizeInt() {
		int ret = (int) Math.floor(size);
		if (ret < 1) ret = 1;
		
		return ret;
	}
	
	/**
	 * Only a negative result is reset to 1; exactly 0 is kept, though getSizeInt still reports 1.
	 */
	public double scale(double factor) {
		size *= factor;
		if (size < 0) size = 1; //lowest point size -- too small?
		return size;
	}
	
	/**
	 * Same rule as scale: a negative size becomes 1, zero is kept, and the stored size is
	 * returned.
	 */
	public double setSize(double size) {
		this.size = size;
		if (this.size < 0) this.size = 1; //lowest point size -- too small?
		return this.size;
	}
}
