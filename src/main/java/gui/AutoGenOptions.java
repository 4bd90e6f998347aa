/*
 * Collects chart-generation settings from command-line arguments and turns them into raster image
 * sizes. parseCommandLineArgument takes one argument at a time. It stores per-unit interval and
 * vertical-scale choices in the times map, keyed by unit name, and also sets the global size
 * options. finishUp must follow the last argument so that a bare autovs reaches every unit already
 * named. getRasterSaveOptions then picks one sizing rule, and getSTForUnit(Unit) looks up a unit's
 * settings by its toString name.
 */
package gui;

import datastore.Unit;

import gui.settings.SelectedTimes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.svg.SVGDocument;

import util.Util;

/** Class representing Auto-generation options, usually read from command line */
public class AutoGenOptions {
	/**
	 * Keyed by the unit name typed before the colon; an argument with no unit is stored under the
	 * empty string.
	 */
	public Map<String, SelectedTimes> times;
	public boolean autoVSForAll;
	
	public int width, height;
	public double zoom;
	public double dpi;
	
	public AutoGenOptions() {
		times = new HashMap<String, SelectedTimes>();
		autoVSForAll = false;
		
		// -1 means unset: getRasterSaveOptions uses width, height and dpi only when they are
		// positive, and a zoom of 100 is 1:1 scale.
		width = -1;
		height = -1;
		zoom = 100;
		dpi = -1;
	}
	
	public RasterSave.RasterSaveOptions getRasterSaveOptions(SVGDocument doc) {
		RasterSave.RasterSaveOptions rso = new RasterSave.RasterSaveOptions();
		ImageSizeDialog.ImageInfo imageInfo = new ImageSizeDialog.ImageInfo(doc);

		// Precedence is width, then height, then dpi, then zoom, so only one rule sets the size.
		// For example, width=1000 with an aspect of 2.0 gives a height of ceil(1000/2.0)=500.
		if (width > 0) {
			rso.width = width;
			rso.height = (int) Math.ceil((double)width / imageInfo.aspect);
		} else if (height > 0) {
			rso.height = height;
			rso.width = (int) Math.ceil(imageInfo.aspect * (double)height);
		} else if (dpi > 0) {
			// Converts the SVG's physical size to inches, so inches times dots per inch gives
			// pixels; 8.5 in at 300 dpi is 2550.
			imageInfo.convertTo(ImageSizeDialog.ImageInfo.INCHES);
			rso.width = (int) Math.ceil(imageInfo.unitWidth * dpi);
			rso.height = (int) Math.ceil(imageInfo.unitHeight * dpi);
		} else {
			// The fallback scales the SVG's own size, so zoom 150 on a 400-wide SVG gives 600.
			rso.width = (int) Math.ceil((zoom / 100.0) * imageInfo.svgWidth);
			rso.height = (int) Math.ceil((zoom / 100.0) * imageInfo.svgHeight);
		}

		return rso;
	}
	
	public SelectedTimes getSTForUnit(Unit u) {
		// Returns null when no argument named this unit, unlike the protected overload below,
		// which creates and stores an empty entry.
		return times.get(u.toString());
	}
	
	protected SelectedTimes getSTForUnit(String u) {
		SelectedTimes st = times.get(u);
		if (st == null) {
			st = new SelectedTimes();
			times.put(u, st);
		}
		return st;
	}
	
	protected static class UnitArg {
		public String u;
		public double arg;
	}
	
	/** Given a string like "Ma:xyz", extract the Ma and the xyz param */
	protected static UnitArg parseUnitArgument(String arg, double dflt) {
		// arg stays -1 when the value part is empty, so "Ma:" gives u "Ma" and arg -1.
		UnitArg ret = new UnitArg();
		ret.u = "";
		ret.arg = -1;
		
		String value = arg.trim();
		int colon = arg.indexOf(":");
		// Only a colon after the first character splits off a unit: "Ma:3" gives u "Ma" and 3,
		// while "3" gives u "" and 3.
		if (colon > 0) {
			ret.u = arg.substring(0, colon);
			value = arg.substring(colon+1).trim();
		}
		
		if (value.length() > 0) {
			ret.arg = Util.parseDouble(value, dflt);
		}
		
		return ret;
	}
	
	/** Parse an argument, return true if we did something with it. */
	public boolean parseCommandLineArgument(String arg) {
		// "vs=" is tested before the autovs suffix, so "vs=Ma:autovs" goes to this branch and is
		// parsed as a number.
		if (arg.startsWith("vs=")) {
			// 1 is passed to Util.parseDouble as the fallback value for the scale.
			UnitArg ua = parseUnitArgument(arg.substring(arg.indexOf('=')+1), 1);
			
			SelectedTimes st = getSTForUnit(ua.u);
			st.vertScale = ua.arg;

			System.out.println("Using vertical scale " + st.vertScale 
					+ "for " + ua.u);
			
			return true;
		} else if (arg.endsWith("autovs")) {
			if (arg.equals("autovs")) {
				autoVSForAll = true;
				System.out.println("Using automatic vertical scale for the entire chart. ");
			} else {
				String u = "";
				int colon = arg.indexOf(":");
				if (colon > 0) {
					u = arg.substring(0, colon);
				}
				SelectedTimes st = getSTForUnit(u);
				// A vertical scale of -1 marks automatic scaling, and finishUp uses the same
				// marker.
				st.vertScale = -1;
				System.out.println("Using automatic vertical scale for " + u);
			}

			return true;
		} else if (arg.startsWith("top=")) {
			UnitArg ua = parseUnitArgument(arg.substring(arg.indexOf('=')+1), 1);
			
			SelectedTimes st = getSTForUnit(ua.u);
			st.topAge = ua.arg;

			System.out.println("Using top=" + st.topAge
					+ " for " + ua.u);
			
			return true;
		} else if (arg.startsWith("base=")) {
			UnitArg ua = parseUnitArgument(arg.substring(arg.indexOf('=')+1), 1);
			
			SelectedTimes st = getSTForUnit(ua.u);
			st.baseAge = ua.arg;

			System.out.println("Using base=" + st.baseAge
					+ " for " + ua.u);
			
			return true;
		} else if (arg.startsWith("width=")) {
			// The current width is the fallback, and the double is truncated to an int, so
			// "width=800.7" gives 800.
			width = (int) Util.parseDouble(arg.substring(arg.indexOf('=')+1), width);
			
			System.out.println("Using width=" + width);
			
			return true;
		} else if (arg.startsWith("height=")) {
			height = (int) Util.parseDouble(arg.substring(arg.indexOf('=')+1), height);
			
			System.out.println("Using height=" + height);
			
			return true;
		} else if (arg.startsWith("zoom=")) {
			zoom = Util.parseDouble(arg.substring(arg.indexOf('=')+1), zoom);
			
			// Only negative zooms are reset to 100; zero is kept.
			if (zoom < 0) {
				System.out.print("Zoom just be a positive number. ");
				zoom = 100;
			}

			System.out.println("Using zoom=" + zoom + "%");
			
			return true;
		} else if (arg.startsWith("dpi=")) {
			dpi = Util.parseDouble(arg.substring(arg.indexOf('=')+1), dpi);
			
			System.out.println("Using dpi=" + dpi);
			
			return true;
		}
		
		
		return false;
	}
	
	/** Apply options that affect all units. */
	public void finishUp() {
		// Only units already in times are changed, so calling this before all unit arguments are
		// parsed misses the later units.
		if (autoVSForAll) {
			// set automatic vertical scale on every unit seen so far
			for (Iterator<Map.Entry<String, SelectedTimes>> uiter = times.entrySet().iterator();
								uiter.hasNext(); ) {
				Map.Entry<String, SelectedTimes> entry = uiter.next();
				entry.getValue().vertScale = -1;
			}
		}
	}
	
	public static String getSupportedCommandLineArgumentOptions() {
		// Help text for the options parseCommandLineArgument accepts, one line per option, each
		// ending in CRLF.
		String ret = "";
		ret += "        vs=unit:x        - Vertical scale, units (like My) per cm on final diagram. Default 1. Same as option in Settings, controls how expanded or contracted the diagram is. A small value (<1) is useful for sparse datasets.\r\n";
		ret += "        unit:autovs      - Automatically find a vertical scale based on the input data and interval. Default is off. If unit is omitted then autovs is applied to all units.\r\n";
		ret += "        top=unit:xxx     - Top of interval to draw. Default for top and base is to draw everything in the datafile.\r\n";
		ret += "        base=unit:xxx    - Base of interval to draw. Default for top and base is to draw everything in the datafile.\r\n";
		ret += "The unit in the previous options refers to the unit of the data. For example, -oo top=Ma:3 means to set the top of the Ma chart to 3. If your unit name has spaces, remember that you can wrap the argument in quotes: -oo \"top=m Section3:50\"\r\n";
		ret += "        \r\n";
		ret += "        The following options control the size of generated raster (PNG or JPEG) images. Specify only one, because one option implies the others.\r\n";
		ret += "        width=xxx   - Width of generated PNG or JPEG.\r\n";
		ret += "        height=xxx  - Height of generated PNG or JPEG.\r\n";
		ret += "        zoom=xxx    - Zoom percentage, compared to \"1:1\" button in TSC. Default is 100.\r\n";
		ret += "        dpi=xxx     - Dots-per-inch resolution of the generated image.\r\n";
		
		return ret;
	}
}
