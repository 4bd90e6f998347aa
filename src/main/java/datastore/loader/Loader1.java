/*
 * Parses a tab-separated datapack line by line into columns, maps and an optional age converter,
 * then attaches them to a Datastore. loadData sorts each line into header, data row, file keyword,
 * block start or block keyword and hands it to the current Block subclass, whose end() closes the
 * block when the next one starts. Overlays and underlays attach to the last main column, and
 * groups record child names that finish() resolves once all blocks are read. finish() converts
 * ages, puts children in their groups and the rest under the root for the age unit, so nothing
 * reaches the Datastore unless the whole file parses.
 */
package datastore.loader;

import datastore.BlockSeriesMetaColumn;
import datastore.Coloring;
import datastore.DataColumn;
import datastore.DatafileCrypto;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.FreehandColumn;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RangeColumn;
import datastore.RootColumn;
import datastore.SequenceColumn;
import datastore.TransectColumn;
import datastore.ZoneColumn;
import datastore.ages.AgeConverter;

import gui.ErrorHandler;
import gui.RichText;
import gui.TSCFont;
import gui.UnicodeInputStream;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import map.MapCircle;
import map.MapCoordinates;
import map.MapInformation;
import map.MapLocation;
import map.MapPolarCoordinates;
import map.MapRectangularCoordinates;
import map.MapSub;
import map.MapTransect;

/**
 * Reads a datapack: tab-separated lines, the file header ("format version:", "date:",
 * "age units:"), then column blocks as each column's write() writes them. A block starts with a
 * header line "name\ttype\twidth\tcolour\tnotitle\ton|off\tpopup" (a group: "name\t:\tchild..."),
 * data rows start with a tab, keyword lines with a word. A line that starts a block follows a
 * blank line or names a known type.
 */
public class Loader1 {
	protected BufferedReader in;
	protected int lineNumber = 0;
	/** True once the datapack's "format version:" line was read. */
	public boolean headerRead = false;
	public String ageUnits = "Ma";
	/** Named in the map section's error messages. */
	public String fileName = "";

	protected DataColumn.FileInfo fileInfo; // null when loadData got none; the columns keep it
	protected Vector topColumns = new Vector(); // columns and groups in file order
	protected Vector groups = new Vector(); // Object[] {MetaColumn, Vector child names, Integer line}
	protected Vector overlays = new Vector(); // every overlay and underlay made
	protected Vector maps = new Vector();
	protected AgeConverter converter = null;
	/**
	 * The block receiving rows and keyword lines; null before the first block starts and after
	 * endBlock.
	 */
	protected Block cur = null;
	/**
	 * The last column that was not an overlay or underlay; overlay and underlay headers attach to
	 * it.
	 */
	protected DataColumn lastMain = null;

	/**
	 * A second field naming one of these, with or without an -overlay or -underlay suffix, starts
	 * a block even without a blank line before it.
	 */
	protected static final String[] TYPES = {"block", "point", "event", "range", "sequence", "chron",
		"facies", "freehand", "transect", "ageconvert-interpolate", "map"};

	public Loader1(InputStream input, String encoding) {
		// Falls back to UTF-8 when the given encoding is null or not supported here.
		Charset cs = Charset.forName("UTF-8");
		if (encoding != null && Charset.isSupported(encoding))
			cs = Charset.forName(encoding);
		in = new BufferedReader(new InputStreamReader(input, cs));
	}

	/**
	 * Loads a plain or protected datapack file into ds (added to what ds holds).
	 * @param password used only for a protected file
	 */
	public static void loadFile(File f, Datastore ds, String password) throws ParseException, IOException {
		DataColumn.FileInfo fi = new DataColumn.FileInfo();
		File dir = f.getAbsoluteFile().getParentFile();
		fi.workingDir = dir.getPath() + File.separator;
		fi.baseURL = dir.toURI().toURL();
		InputStream input = new BufferedInputStream(new FileInputStream(f));
		try {
			// The marker check reads ahead and then resets, so either path reads the stream from
			// its first byte.
			byte marker[] = DatafileCrypto.ENCRYPTED_MARKER_STRING.getBytes("UTF-8");
			input.mark(marker.length);
			int n = 0;
			// read may return fewer bytes than asked, so it loops; at end of stream it stops with
			// n short, and a file shorter than the marker loads as plain text.
			for (int r; n < marker.length && (r = input.read(marker, n, marker.length - n)) > 0; )
				n += r;
			input.reset();
			if (n == marker.length && new String(marker, "UTF-8").equals(DatafileCrypto.ENCRYPTED_MARKER_STRING)) {
				DatafileCrypto.decryptAndLoad(input, password, ds, fi);
			} else {
				// UTF-8 is the default, and the loader decodes with the encoding this stream
				// reports.
				UnicodeInputStream uin = new UnicodeInputStream(input, "UTF-8");
				Loader1 loader = new Loader1(uin, uin.getEncoding());
				loader.fileName = f.getPath();
				loader.loadData(ds, fi);
			}
		} finally {
			input.close();
		}
	}

	/**
	 * Reads the whole datapack, then adds its columns (under the RootColumn of its age unit) and
	 * maps to ds. Nothing is added when the datapack has an error.
	 * @param ds null to check the datapack only
	 * @param fi the datapack's location for images and links, may be null
	 */
	public void loadData(Datastore ds, DataColumn.FileInfo fi) throws ParseException, IOException {
		fileInfo = fi;
		// Starts true and is cleared only after a line is handled, so any line that follows one or
		// more blank lines starts a new block.
		boolean afterBlank = true;
		String line;
		while ((line = in.readLine()) != null) {
			lineNumber++;
			if (line.trim().length() == 0) {
				afterBlank = true;
				continue;
			}
			// A limit of -1 keeps trailing empty fields, so indices stay fixed: "a\t\t" gives
			// three fields.
			String f[] = line.split("\t", -1);
			if (!headerRead) {
				// Only the first non-blank line is checked for the header.
				if (!f[0].trim().toLowerCase().startsWith("format version:"))
					throw error("not a datapack: it must start with a \"format version:\" line");
				headerRead = true;
				continue;
			}
			// A data row begins with a tab, so f[0] is empty and every row() reads its values from
			// field 1 on.
			if (line.charAt(0) == '\t') {
				if (cur == null)
					throw error("data row outside of a column");
				cur.row(f);
			} else if (topColumns.isEmpty() && cur == null && f[0].trim().endsWith(":")) {
				String key = f[0].trim().toLowerCase();
				if (key.equals("age units:") && value(f).length() > 0)
					ageUnits = value(f);
			} else if (afterBlank || cur == null || f.length > 1 && (f[1].trim().equals(":") || isType(f[1]))) {
				endBlock();
				startBlock(f);
			} else {
				cur.keyword(f);
			}
			afterBlank = false;
		}
		// The last block has no following header to close it, so it is ended here.
		endBlock();
		if (!headerRead)
			throw error("not a datapack: it must start with a \"format version:\" line");
		finish(ds);
	}

	static String value(String f[]) {
		return f.length > 1 ? f[1].trim() : "";
	}

	static String field(String f[], int i) {
		return f.length > i ? f[i].trim() : "";
	}

	static boolean isType(String type) {
		type = type.trim().toLowerCase();
		if (type.endsWith("-overlay") || type.endsWith("-underlay"))
			type = type.substring(0, type.lastIndexOf('-'));
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equals(type))
				return true;
		return false;
	}

	ParseException error(String message) {
		return new ParseException("Line " + lineNumber + ": " + message);
	}

	double number(String s, String what) throws ParseException {
		try {
			// A comma counts as the decimal point: "12,5" gives 12.5.
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			throw error("invalid " + what + " \"" + s + "\"");
		}
	}

	static String text(String f[], int i) {
		// Returns the untrimmed field, or null when it is blank, so optional texts such as popups
		// stay null rather than "".
		return (f.length > i && f[i].trim().length() > 0) ? f[i] : null;
	}

	Coloring coloring(String s) throws ParseException {
		if (s.equalsIgnoreCase("USGS"))
			return new Coloring(Coloring.USGS);
		if (s.equalsIgnoreCase("USGS-Named"))
			return new Coloring(Coloring.NAMED_USGS);
		if (s.equalsIgnoreCase("UNESCO"))
			return new Coloring(Coloring.UNESCO);
		if (s.equalsIgnoreCase("UNESCO-Named"))
			return new Coloring(Coloring.NAMED_UNESCO);
		if (s.equalsIgnoreCase("nocolor"))
			return new Coloring((Color) null);
		// Anything that is not a named scheme must parse as a single colour, or color() throws.
		return new Coloring(color(s));
	}

	Color color(String s) throws ParseException {
		Color c = null;
		try {
			c = Coloring.parseColor(s);
		} catch (NumberFormatException e) {
		}
		if (c == null)
			throw error("invalid colour \"" + s + "\"");
		return c;
	}

	// ------------------------------------------------------------------ blocks

	void startBlock(String f[]) throws ParseException {
		String name = f[0].trim();
		String type = field(f, 1).toLowerCase();
		// A ":" in the type field makes a group; children are listed from field 2 on with blanks
		// skipped, and are matched only in finish() because they may appear later. The plain Block
		// rejects any rows or keywords given to the group.
		if (type.equals(":")) {
			Vector children = new Vector();
			for (int i = 2; i < f.length; i++)
				if (f[i].trim().length() > 0)
					children.add(f[i].trim());
			MetaColumn group = new MetaColumn(name);
			groups.add(new Object[] {group, children, new Integer(lineNumber)});
			topColumns.add(group);
			cur = new Block(group);
			return;
		}
		boolean overlay = type.endsWith("-overlay"), underlay = type.endsWith("-underlay");
		if (overlay || underlay) {
			type = type.substring(0, type.lastIndexOf('-'));
			// An overlay or underlay before any main column throws, since there is nothing for it
			// to attach to.
			if (lastMain == null)
				throw error("\"" + name + "\" is an overlay or underlay without a column before it");
		}
		// Converter and map blocks return before the shared header fields are read, so they never
		// take width or colour and never become lastMain.
		if (type.equals("ageconvert-interpolate")) {
			converter = new AgeConverter();
			cur = new ConverterBlock();
			return;
		}
		if (type.equals("map")) {
			cur = new MapBlock(f);
			return;
		}
		if (type.equals("block"))
			cur = new ZoneBlock(new ZoneColumn(name));
		else if (type.equals("point"))
			cur = new PointBlock(new PointColumn(name));
		else if (type.equals("event"))
			cur = new EventBlock(new EventColumn(name));
		else if (type.equals("range"))
			cur = new RangeBlock(new RangeColumn(name));
		else if (type.equals("sequence"))
			cur = new SequenceBlock(new SequenceColumn(name));
		else if (type.equals("chron"))
			cur = new BlockSeriesBlock(new BlockSeriesMetaColumn(name, BlockSeriesMetaColumn.CHRON_TYPE));
		else if (type.equals("facies"))
			cur = new BlockSeriesBlock(new BlockSeriesMetaColumn(name, BlockSeriesMetaColumn.FACIES_TYPE));
		else if (type.equals("freehand"))
			cur = new FreehandBlock(underlay ? new FreehandColumn(name, lastMain) : new FreehandColumn(name));
		else if (type.equals("transect"))
			cur = new TransectBlock(new TransectColumn(name));
		else
			throw error("unknown column type \"" + field(f, 1) + "\" of \"" + name + "\"");

		DataColumn col = cur.col;
		// Each column gets fileInfo here; setFileInfo in finish fills in only the columns still
		// without one.
		col.fileInfo = fileInfo;
		if (field(f, 2).length() > 0)
			col.setWidth(number(f[2], "width"));
		if (field(f, 3).length() > 0)
			col.setColor(coloring(field(f, 3)));
		if (field(f, 4).equalsIgnoreCase("notitle"))
			col.drawTitle = false;
		if (field(f, 5).equalsIgnoreCase("off"))
			col.setSelected(false);
		col.popup = text(f, 6);
		// Overlays stay out of topColumns, so the root receives only main columns; the overlays
		// list lets finish convert their ages and set their unit.
		if (overlay || underlay) {
			col.overlayParent = lastMain;
			if (overlay)
				lastMain.overlays.add(col);
			else
				lastMain.underlays.add(col);
			overlays.add(col);
		} else {
			lastMain = col;
			topColumns.add(col);
		}
	}

	void endBlock() throws ParseException {
		if (cur != null)
			cur.end();
		cur = null;
	}

	/** A group, or the base of the column blocks: takes no rows. */
	class Block {
		DataColumn col;
		String name;
		/**
		 * Taken when the block is built, which is the header's line number; TransectBlock reports
		 * grid errors against it.
		 */
		int startLine = lineNumber;

		Block(DataColumn col) {
			this.col = col;
			if (col != null)
				name = col.name;
		}

		void row(String f[]) throws ParseException {
			throw error("unexpected data row in \"" + name + "\"");
		}

		void keyword(String f[]) throws ParseException {
			throw error("unexpected line \"" + f[0] + "\" in \"" + name + "\"");
		}

		void end() throws ParseException {
			// Subclasses holding pending state flush it before calling this.
			col.finalizeLoading();
		}
	}

	class ZoneBlock extends Block {
		ZoneBlock(DataColumn col) {
			super(col);
		}

		void row(String f[]) throws ParseException {
			ZoneColumn.ZCDatapoint p = new ZoneColumn.ZCDatapoint();
			p.label = field(f, 1);
			p.baseAge = number(field(f, 2), "age");
			// A "TOP" row only marks a breaker; its line type and popup fields are not read.
			if (p.label.equals("TOP")) {
				p.breaker = true;
			} else {
				p.lineType = EventColumn.lineTypeOf(field(f, 3));
				p.popup = text(f, 4);
			}
			col.addData(p);
		}
	}

	class PointBlock extends Block {
		boolean styleRead = false;
		double minWindow = Double.NaN, maxWindow = Double.NaN;

		PointBlock(DataColumn col) {
			super(col);
		}

		void keyword(String f[]) throws ParseException {
			// One style line is allowed, and only before the first data row; a second one, or one
			// after data, goes to Block.keyword and throws.
			if (styleRead || !col.data.isEmpty())
				super.keyword(f);
			styleRead = true;
			PointColumn pc = (PointColumn) col;
			String s = field(f, 0).toLowerCase();
			// "nopoints" turns points off and skips the style check; an unknown style with points
			// on throws.
			pc.drawPoints = !s.equals("nopoints");
			if (s.equals("rect"))
				pc.pointType = 1;
			else if (s.equals("circle"))
				pc.pointType = 2;
			else if (s.equals("cross"))
				pc.pointType = 3;
			else if (pc.drawPoints)
				throw error("unknown point style \"" + f[0] + "\"");
			s = field(f, 1);
			pc.drawLine = !s.equalsIgnoreCase("noline");
			// "noline" turns the line off, "line" or a blank keeps the current colour, and any
			// other value must parse as a colour.
			if (pc.drawLine && !s.equalsIgnoreCase("line") && s.length() > 0)
				pc.lineColor = color(s);
			s = field(f, 2);
			if (s.equalsIgnoreCase("nofill"))
				pc.drawFill = false;
			else if (s.length() > 0)
				pc.fillColor = color(s);
			if (field(f, 3).length() > 0)
				minWindow = number(f[3], "minimum");
			if (field(f, 4).length() > 0)
				maxWindow = number(f[4], "maximum");
			pc.drawSmooth = !field(f, 5).equalsIgnoreCase("notsmoothed");
		}

		void row(String f[]) throws ParseException {
			Datapoint p = new Datapoint(number(field(f, 1), "age"));
			p.value = new Double(number(field(f, 2), "value"));
			p.label = text(f, 3);
			p.popup = text(f, 4);
			col.addData(p);
		}

		void end() throws ParseException {
			PointColumn pc = (PointColumn) col;
			// The windows stay NaN unless the style line gave them, so the column keeps its own
			// values when those fields are blank.
			if (!Double.isNaN(minWindow))
				pc.minWindow = minWindow;
			if (!Double.isNaN(maxWindow))
				pc.maxWindow = maxWindow;
			super.end();
		}
	}

	class EventBlock extends Block {
		String type = "EVENT";

		EventBlock(DataColumn col) {
			super(col);
		}

		/**
		 * The type applies to every event row after this line; rows before any type line get
		 * "EVENT".
		 */
		void keyword(String f[]) {
			type = f[0].trim();
		}

		void row(String f[]) throws ParseException {
			Datapoint p = new Datapoint(number(field(f, 2), "age"));
			p.label = field(f, 1);
			p.value = type;
			p.lineType = EventColumn.lineTypeOf(field(f, 3));
			p.popup = text(f, 4);
			col.addData(p);
		}
	}

	class RangeBlock extends Block {
		RangeBlock(DataColumn col) {
			super(col);
		}

		void row(String f[]) throws ParseException {
			RangeColumn.RCDatapoint p = new RangeColumn.RCDatapoint();
			p.label = field(f, 1);
			p.baseAge = number(field(f, 2), "age");
			p.type = text(f, 3);
			p.popup = text(f, 4);
			col.addData(p);
		}
	}

	class SequenceBlock extends Block {
		SequenceBlock(DataColumn col) {
			super(col);
		}

		void row(String f[]) throws ParseException {
			Datapoint p = new Datapoint(number(field(f, 3), "age"));
			p.label = field(f, 1);
			p.direction = text(f, 2);
			String m = field(f, 4);
			if (m.length() > 0) {
				// A named magnitude is looked up first; if getMagnitude returns null, the field
				// must parse as a number.
				p.value = SequenceColumn.getMagnitude(m);
				if (p.value == null)
					p.value = new Double(number(m, "magnitude"));
			}
			p.popup = text(f, 5);
			col.addData(p);
		}
	}

	/** chron and facies: series lines "series\tsection[\twidth\ton|off\tpopup]", rows pattern, label, age, popup. */
	class BlockSeriesBlock extends Block {
		BlockSeriesBlock(DataColumn col) {
			super(col);
		}

		void keyword(String f[]) {
			// Field 3 maps "on" to 1, "off" to 2, and any other value, blank included, to 3.
			String show = field(f, 3);
			((BlockSeriesMetaColumn) col).setCurrent(field(f, 1), f[0].trim(), field(f, 2),
					show.equalsIgnoreCase("on") ? 1 : show.equalsIgnoreCase("off") ? 2 : 3, text(f, 4));
		}

		void row(String f[]) throws ParseException {
			Datapoint p = new Datapoint(number(field(f, 3), "age"));
			// A blank pattern is stored as "No Data", and the pattern "TOP" marks a breaker.
			p.value = field(f, 1).length() > 0 ? field(f, 1) : "No Data";
			p.breaker = p.value.equals("TOP");
			p.label = field(f, 2);
			p.popup = text(f, 4);
			col.addData(p);
		}

		void end() throws ParseException {
			((BlockSeriesMetaColumn) col).finalizeBSLoading();
			super.end();
		}
	}

	/** Primitives: "polygon\tsmoothed\tpattern\tstyle\tpopup" + rows x, y, smoothed|sharp; "image\tfile" + ageType, xtype rows. */
	class FreehandBlock extends Block {
		FreehandColumn fc;
		FreehandColumn.Polygon polygon = null;
		String image = null;
		int imageLine, ageType, xType;
		double top, base;

		FreehandBlock(FreehandColumn col) {
			super(col);
			fc = col;
		}

		void keyword(String f[]) throws ParseException {
			// Each keyword line first closes the open primitive, so a polygon's rows end at the
			// next polygon or image line.
			endPrimitive();
			String k = f[0].trim();
			if (k.equalsIgnoreCase("polygon")) {
				polygon = fc.new Polygon();
				polygon.smoothed = field(f, 1).equalsIgnoreCase("smoothed");
				if (field(f, 2).length() > 0)
					polygon.setPattern(field(f, 2));
				polygon.setStyle(field(f, 3));
				polygon.popup = text(f, 4);
			} else if (k.equalsIgnoreCase("image")) {
				image = field(f, 1);
				imageLine = lineNumber;
				// Both placements default to CENTER and both ages to 0 until ageType or xtype rows
				// change them.
				ageType = xType = FreehandColumn.Image.CENTER;
				top = base = 0;
			} else {
				super.keyword(f);
			}
		}

		int fit(String s) throws ParseException {
			if (s.equalsIgnoreCase("fit"))
				return FreehandColumn.Image.FIT;
			if (s.equalsIgnoreCase("start"))
				return FreehandColumn.Image.START;
			if (s.equalsIgnoreCase("center"))
				return FreehandColumn.Image.CENTER;
			if (s.equalsIgnoreCase("end"))
				return FreehandColumn.Image.END;
			throw error("unknown image placement \"" + s + "\"");
		}

		void row(String f[]) throws ParseException {
			if (polygon != null) {
				// Only "sharp" in field 3 makes a point unsmoothed; a blank field counts as
				// smoothed.
				polygon.addPoint(number(field(f, 1), "x"), number(field(f, 2), "age"),
						!field(f, 3).equalsIgnoreCase("sharp"));
			} else if (image != null && field(f, 1).equalsIgnoreCase("ageType")) {
				ageType = fit(field(f, 2));
				top = number(field(f, 3), "top age");
				base = number(field(f, 4), "base age");
			} else if (image != null && field(f, 1).equalsIgnoreCase("xtype")) {
				xType = fit(field(f, 2));
			} else {
				super.row(f);
			}
		}

		void endPrimitive() {
			if (polygon != null)
				fc.addPrimitive(polygon);
			if (image != null) {
				// An image that fails to build is logged and left out, and loading goes on.
				try {
					fc.addPrimitive(fc.new Image(image, ageType, top, base, xType));
				} catch (Exception e) {
					ErrorHandler.log("Line " + imageLine + ": image \"" + image + "\" of \"" + fc.name + "\" left out: " + e.getMessage());
				}
			}
			polygon = null;
			image = null;
		}

		void end() throws ParseException {
			endPrimitive();
			super.end();
		}
	}

	/** The grid (x row, then age rows), POLYGON blocks of point ids and edge styles, TEXT lines. */
	class TransectBlock extends Block {
		TransectColumn tc;
		Vector grid = new Vector();
		int gridLine = 0;
		Vector polygons = new Vector();
		Vector ids = null, styles = null;

		TransectBlock(TransectColumn col) {
			super(col);
			tc = col;
		}

		void keyword(String f[]) throws ParseException {
			String k = f[0].trim();
			if (k.equalsIgnoreCase("POLYGON")) {
				endPolygon();
				TransectColumn.GridPolygon gp = new TransectColumn.GridPolygon();
				gp.style = field(f, 1);
				gp.popup = text(f, 2);
				polygons.add(gp);
				ids = new Vector();
				styles = new Vector();
			} else if (k.equalsIgnoreCase("TEXT")) {
				TransectColumn.TextLabel t = tc.new TextLabel();
				t.point = new util.Point(number(field(f, 2), "x"), number(field(f, 1), "age"));
				t.text = new RichText(f.length > 3 ? f[3] : "", fileInfo != null ? fileInfo : new DataColumn.FileInfo());
				t.font = new TSCFont(field(f, 4));
				if (field(f, 5).length() > 0)
					t.ageSpread = number(field(f, 5), "age spread");
				if (field(f, 6).length() > 0)
					t.widthFrac = number(field(f, 6), "width") / 100;
				tc.textLabels.add(t);
			} else {
				super.keyword(f);
			}
		}

		void row(String f[]) throws ParseException {
			// After the first POLYGON line, every later row in the block is read as a polygon row,
			// so grid rows must come first.
			if (ids != null) {
				if (field(f, 1).length() > 0) {
					ids.add(field(f, 1));
					styles.add(null);
				} else if (field(f, 2).length() > 0 && !ids.isEmpty()) {
					styles.set(styles.size() - 1, field(f, 2));
				}
				return;
			}
			Vector cells = new Vector();
			for (int i = 0; i < f.length; i++)
				cells.add(grid.isEmpty() && f[i].trim().length() == 0 ? null : f[i].trim());
			if (grid.isEmpty())
				gridLine = lineNumber;
			grid.add(cells);
		}

		void endPolygon() {
			if (ids == null)
				return;
			TransectColumn.GridPolygon gp = (TransectColumn.GridPolygon) polygons.lastElement();
			for (int i = 0; i < ids.size(); i++) {
				TransectColumn.GridPolygon.GPLine l = new TransectColumn.GridPolygon.GPLine();
				l.id1 = (String) ids.get(i);
				// The edges wrap: ids A, B, C give A-B, B-C and C-A, each edge taking the style of
				// its first id.
				l.id2 = (String) ids.get((i + 1) % ids.size());
				l.style = (String) styles.get(i);
				gp.lines.add(l);
			}
		}

		void end() throws ParseException {
			endPolygon();
			if (!grid.isEmpty()) {
				try {
					tc.setParsedGrid(grid, polygons, gridLine);
				} catch (ParseException e) {
					// The grid error is reported against the block's header line.
					throw new ParseException("Line " + startLine + ": " + e.getMessage());
				}
			}
			tc.updateMinMaxAges();
			super.end();
		}
	}

	/** ageconvert-interpolate: rows from-age, to-age, comment. */
	class ConverterBlock extends Block {
		ConverterBlock() {
			// There is no column; the name is set only for error messages.
			super(null);
			name = "ageconvert-interpolate";
		}

		void row(String f[]) throws ParseException {
			converter.addPoint(number(field(f, 1), "age"), number(field(f, 2), "age"));
		}

		/**
		 * Empty because there is no column to finalize.
		 */
		void end() {
		}
	}

	/**
	 * "name\tmap\timage\tparent map"; "COORDINATES\t<type>" or "PARENT COORDINATES\t<type>", each
	 * followed by a row of upper-case titles and a row of values; "CIRCLE|SUB\tname\tlat\tlon\tnote";
	 * "TRANSECT\tname\tfrom location\tto location\tnote".
	 */
	class MapBlock extends Block {
		MapInformation mi = new MapInformation();
		MapCoordinates coords = null;
		HashMap<String, Integer> titles = null;
		Vector transects = new Vector(); // String[] lines with their line numbers

		MapBlock(String f[]) {
			super(null);
			mi.mapName = name = f[0].trim();
			String image = field(f, 2);
			// A relative image path is resolved against the datapack's working directory.
			if (image.length() > 0 && !new File(image).isAbsolute() && fileInfo != null && fileInfo.workingDir != null)
				image = new File(fileInfo.workingDir, image).getAbsolutePath();
			mi.imageName = image;
			mi.parentName = field(f, 3).length() > 0 ? field(f, 3) : null;
		}

		void keyword(String f[]) throws ParseException {
			String k = f[0].trim().toUpperCase();
			if (k.equals("COORDINATES") || k.equals("PARENT COORDINATES")) {
				String type = field(f, 1);
				if (type.equalsIgnoreCase(MapRectangularCoordinates.getTypeKeyword()))
					coords = new MapRectangularCoordinates();
				else if (type.equalsIgnoreCase(MapPolarCoordinates.getTypeKeyword()))
					coords = new MapPolarCoordinates();
				else
					throw error("unknown map coordinates \"" + type + "\"");
				if (k.equals("COORDINATES"))
					mi.coordinates = coords;
				else
					mi.parentCoordinates = coords;
				// Clearing titles makes the next row read as a title row.
				titles = null;
			} else if (k.equals("CIRCLE") || k.equals("SUB")) {
				double lat = number(field(f, 2), "latitude"), lon = number(field(f, 3), "longitude");
				String note = field(f, 4);
				mi.locations.add(k.equals("CIRCLE") ? (MapLocation) new MapCircle(lon, lat, field(f, 1), note)
						: new MapSub(lon, lat, field(f, 1), note));
			} else if (k.equals("TRANSECT")) {
				// Transects are kept until end() because they name locations that may be listed
				// after them.
				transects.add(new Object[] {f, new Integer(lineNumber)});
			} else {
				super.keyword(f);
			}
		}

		void row(String f[]) throws ParseException {
			// A row with no open COORDINATES line throws through Block.row.
			if (coords == null)
				super.row(f);
			if (titles == null) {
				titles = new HashMap<String, Integer>();
				for (int i = 0; i < f.length; i++)
					if (f[i].trim().length() > 0)
						titles.put(f[i].trim().toUpperCase(), new Integer(i));
				// The first row after COORDINATES maps each upper-cased title to its field index,
				// e.g. "LAT" in field 2 maps to 2.
				return;
			}
			try {
				coords.parseCoordinates(titles, f, lineNumber, fileName);
			} catch (RuntimeException e) {
				throw error("invalid map coordinates: " + e.getMessage());
			}
			// Coordinates take exactly one value row; clearing coords makes any further row throw.
			coords = null;
		}

		MapLocation location(String name) {
			for (int i = 0; i < mi.locations.size(); i++)
				if (mi.locations.get(i).locationName.equalsIgnoreCase(name))
					return mi.locations.get(i);
			return null;
		}

		void end() throws ParseException {
			for (int i = 0; i < transects.size(); i++) {
				Object o[] = (Object[]) transects.get(i);
				String f[] = (String[]) o[0];
				MapLocation start = location(field(f, 2)), end = location(field(f, 3));
				if (start == null || end == null)
					throw new ParseException("Line " + o[1] + ": transect \"" + field(f, 1) + "\" needs two locations of map \""
							+ mi.mapName + "\"");
				mi.locations.add(new MapTransect(field(f, 1), start, end, field(f, 4)));
			}
			// Maps are gathered here and reach the Datastore only in finish().
			maps.add(mi);
		}
	}

	// ------------------------------------------------------------------ after the last line

	void finish(Datastore ds) throws ParseException {
		// Conversion runs before groups take their children, so group columns are still empty and
		// a column listed both in topColumns and in a group is converted only once.
		if (converter != null) {
			for (int i = 0; i < topColumns.size(); i++)
				convert((DataColumn) topColumns.get(i));
			for (int i = 0; i < overlays.size(); i++)
				convert((DataColumn) overlays.get(i));
		}

		// groups take their children by name, each column once; the rest go to the root
		Vector placed = new Vector();
		for (int g = 0; g < groups.size(); g++) {
			Object o[] = (Object[]) groups.get(g);
			MetaColumn group = (MetaColumn) o[0];
			Vector children = (Vector) o[1];
			for (int c = 0; c < children.size(); c++) {
				String name = (String) children.get(c);
				DataColumn child = null;
				boolean exists = false;
				// The first match by name, ignoring case and skipping the group itself, that no
				// group has taken yet is used. If every match is already placed, the name is
				// skipped without error; a name with no match at all throws.
				for (int i = 0; i < topColumns.size() && child == null; i++) {
					DataColumn col = (DataColumn) topColumns.get(i);
					if (col.name.equalsIgnoreCase(name) && col != group) {
						exists = true;
						if (!placed.contains(col))
							child = col;
					}
				}
				if (!exists)
					throw new ParseException("Line " + o[2] + ": group \"" + group.name + "\" names a column \"" + name
							+ "\" that the datapack does not hold");
				if (child != null) {
					placed.add(child);
					group.addColumn(child);
				}
			}
		}
		// With no Datastore the run only checks the file, after the group names have been checked.
		if (ds == null)
			return;

		RootColumn root = ds.getRootForUnit(ageUnits);
		for (int i = 0; i < topColumns.size(); i++) {
			DataColumn col = (DataColumn) topColumns.get(i);
			setFileInfo(col);
			// Columns already taken by a group are not added to the root again.
			if (!placed.contains(col))
				root.addColumn(col);
		}
		for (int i = 0; i < overlays.size(); i++) {
			DataColumn col = (DataColumn) overlays.get(i);
			// Overlays sit outside the column tree, so they take the unit of their parent and the
			// Datastore directly.
			col.unit = col.overlayParent.unit;
			col.ds = ds;
		}
		for (int i = 0; i < maps.size(); i++)
			ds.addMap((MapInformation) maps.get(i));
	}

	/** Converts the ages of the leaf columns once each (a chron column shares its points with its section). */
	void convert(DataColumn col) {
		if (col instanceof MetaColumn) {
			Iterator iter = ((MetaColumn) col).getSubColumns();
			while (iter.hasNext())
				convert((DataColumn) iter.next());
		} else {
			col.convertAges(converter);
		}
	}

	void setFileInfo(DataColumn col) {
		// Only a missing fileInfo is filled; a column's own value is kept.
		if (col.fileInfo == null)
			col.fileInfo = fileInfo;
		if (col instanceof MetaColumn) {
			Iterator iter = ((MetaColumn) col).getSubColumns();
			while (iter.hasNext())
				setFileInfo((DataColumn) iter.next());
		}
	}
}
