/*
 * Keeps the age and depth root columns of the shared datastore and turns them into the crossplot's
 * chart document. findRoots picks the roots, buildDocument writes the axes and rulers as SVG text
 * and parses it, and redraw hands the result to the Crossplot. showChart then serializes that
 * document, reparses the copy, draws the model polyline and the limit box into it, and puts it on
 * the canvas. Menu commands change the points or the datastore and end in redraw or findRoots.
 */
package gui.crossplot;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.RootColumn;
import datastore.loader.Loader1;
import gui.ExtensionFileFilter;
import gui.Language;
import gui.TSCreator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.tree.TreeNode;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.JSVGScrollPane;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

import path.ResPath;
import util.Debug;
import util.FileUtils;

/**
 * The crossplot window: age of the age datapack on X, depth of the depth datapack (TSCreator.depthFile) on Y, with
 * marker and model points, auto-plot, the points file and the depth-to-age conversion.
 * The Crossplot works on its own document; the canvas shows a fresh copy of it after each change.
 */
public class CrossplotFrame extends JFrame implements ActionListener
{
	/** The depth site written by CrossplotConverter: name, depth unit and the depth ruler ticks. */
	public static class SmartScaleColumn
	{
		/**
		 * Set from the depth root's name, or from the depth file's name when one is known.
		 */
		public String fcID;
		public String fcUnit;
		/**
		 * The depth ruler values; empty until the first buildDocument.
		 */
		public double[] scaleArray = new double[0];
	}

	/**
	 * The plot area spans x 100 to 850 and y 80 to 650 inside a 900 by 700 chart; ages map onto x
	 * and depths onto y.
	 */
	public static final int WIDTH = 900, HEIGHT = 700, MIN_X = 100, MAX_X = 850, MIN_Y = 80, MAX_Y = 650;
	/**
	 * Resource keys resolved through ResPath; their text is inlined, in this order, into one
	 * script element.
	 */
	public static final String[] SCRIPTS = { "CrossplotJS.browserfix", "CrossplotJS.chartTools",
			"CrossplotJS.mouseOverText", "CrossplotJS.crossplotTools" };

	public SmartScaleColumn smartScaleColumn = new SmartScaleColumn();
	public TSCreator tsc;
	public Datastore data;
	public Crossplot crossplot;
	public CrossplotConverter converter;
	public RootColumn ageRoot, depthRoot;
	public JSVGCanvas canvas = new JSVGCanvas();
	private JLabel status = new JLabel(" ");

	public CrossplotFrame(TSCreator tsc)
	{
		super(Language.translate("Crossplot", true));
		this.tsc = tsc;
		crossplot = new Crossplot();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		bar.add(menu("File", new String[] { "Load depth datapack", "Save points", "Load points", "Close" }));
		bar.add(menu("Points", new String[] { "Add marker", "Add model point", "Auto-plot", "Auto-plot settings",
				"Points list", "Clear points" }));
		bar.add(menu("Convert", new String[] { "Convert datapack", "Auto convert", "Convert and save as",
				"Load converted datapack" }));
		setJMenuBar(bar);
		// Dynamic mode lets the inlined scripts run and the document change after it is loaded.
		canvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
		getContentPane().add(new JSVGScrollPane(canvas), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setSize(WIDTH + 40, HEIGHT + 100);
		// Roots must be known before drawing; when there is no depth root but a depth file is
		// remembered, loading that file also redraws.
		findRoots();
		if (depthRoot == null && TSCreator.depthFile != null)
			loadDepthDatapack(TSCreator.depthFile);
		else
			redraw();
	}

	private JMenu menu(String name, String[] items)
	{
		JMenu m = new JMenu(Language.translate(name, true));
		for (int i = 0; i < items.length; i++) {
			JMenuItem it = new JMenuItem(Language.translate(items[i], true));
			// The command stays the untranslated English text, so actionPerformed can match it in
			// every language.
			it.setActionCommand(items[i]);
			it.addActionListener(this);
			m.add(it);
		}
		return m;
	}

	/** The first "ma" sub root holds the ages, the first other one the depths. */
	public void findRoots()
	{
		ageRoot = depthRoot = null;
		// Rereads TSCreator.db on each call, so a replaced datastore is picked up and handed to
		// the crossplot.
		data = TSCreator.db;
		crossplot.setDatastore(data);
		Iterator iter = data.rootColumn.getSubColumns();
		while (iter.hasNext()) {
			RootColumn r = (RootColumn) iter.next();
			if (r.unit.equals("ma")) {
				if (ageRoot == null)
					ageRoot = r;
			} else if (depthRoot == null)
				depthRoot = r;
		}
	}

	public void loadDepthDatapack(File f)
	{
		// Remembered before loading, so its name labels the depth axis even if the load fails.
		TSCreator.depthFile = f;
		try {
			Loader1.loadFile(f, data, null);
		} catch (Exception e) {
			// An error is only reported; the datastore notice, the root search and the redraw
			// still run on whatever the datastore holds.
			error(e);
		}
		tsc.datastoreChanged();
		findRoots();
		redraw();
	}

	/** Rebuilds the chart from the points the crossplot holds. */
	public void redraw()
	{
		// Without both roots there is nothing to scale, so only a hint is shown and the canvas
		// keeps its old chart.
		if (ageRoot == null || depthRoot == null) {
			status.setText(Language.translate("Load an age datapack and a depth datapack.", true));
			return;
		}
		try {
			crossplot.setDocument(buildDocument());
		} catch (Exception e) {
			error(e);
			return;
		}
		showChart(crossplot.svgDoc);
	}

	public SVGDocument buildDocument() throws Exception
	{
		// Each range is whole numbers with base above top, so neither scale below divides by zero.
		double[] ages = range(ageRoot), depths = range(depthRoot);
		double[] ageTicks = ticks(ages[0], ages[1]);
		smartScaleColumn.scaleArray = ticks(depths[0], depths[1]);
		smartScaleColumn.fcUnit = depthRoot.unit.getName();
		smartScaleColumn.fcID = depthRoot.getName();
		if (TSCreator.depthFile != null)
			smartScaleColumn.fcID = TSCreator.depthFile.getName().replaceFirst("\\.[^.]*$", "");
		// Pixels per unit: ages 3 to 18 give 750 / 15 = 50, so age 5 lands at x = 100 + 2 * 50 =
		// 200.
		double scaleX = (MAX_X - MIN_X) / (ages[1] - ages[0]), scaleY = (MAX_Y - MIN_Y) / (depths[1] - depths[0]);

		StringBuilder s = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + WIDTH
				+ "\" height=\"" + HEIGHT + "\">\n<script type=\"text/ecmascript\"><![CDATA[\n");
		for (int i = 0; i < SCRIPTS.length; i++)
			s.append(readResource(ResPath.getPath(SCRIPTS[i])));
		s.append("]]></script>\n<rect x=\"0\" y=\"0\" width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" fill=\"white\"/>\n");
		s.append("<g id=\"CrossPlotTimeLines\" stroke=\"#dddddd\">");
		// Labels are collected separately and appended after all lines, so they are painted on top
		// of them.
		StringBuilder labels = new StringBuilder("<g id=\"CrossPlotTimeLabels\" font-size=\"10\" font-family=\"Arial\">");
		for (int i = 0; i < ageTicks.length; i++) {
			long x = MIN_X + Math.round((ageTicks[i] - ages[0]) * scaleX);
			s.append("<line x1=\"" + x + "\" y1=\"" + MIN_Y + "\" x2=\"" + x + "\" y2=\"" + MAX_Y + "\"/>");
			labels.append("<text x=\"" + x + "\" y=\"" + (MIN_Y - 6) + "\" text-anchor=\"middle\">" + ageTicks[i] + "</text>");
		}
		for (int i = 0; i < smartScaleColumn.scaleArray.length; i++) {
			double d = smartScaleColumn.scaleArray[i];
			long y = MIN_Y + Math.round((d - depths[0]) * scaleY);
			s.append("<line x1=\"" + MIN_X + "\" y1=\"" + y + "\" x2=\"" + MAX_X + "\" y2=\"" + y + "\"/>");
			labels.append("<text x=\"" + (MIN_X - 6) + "\" y=\"" + (y + 3) + "\" text-anchor=\"end\">" + d + "</text>");
		}
		// Closes the line group, then adds the label group as its sibling.
		s.append("</g>\n").append(labels).append("</g>\n");
		// The axis lines carry their pixel range, scale and value range as attributes alongside
		// their geometry.
		s.append("<line id=\"timelineX\" x1=\"" + MIN_X + "\" y1=\"" + MIN_Y + "\" x2=\"" + MAX_X + "\" y2=\"" + MIN_Y
				+ "\" stroke=\"black\" minX=\"" + MIN_X + "\" maxX=\"" + MAX_X + "\" vertScale=\"" + scaleX
				+ "\" topAge=\"" + ages[0] + "\" baseAge=\"" + ages[1] + "\"/>\n");
		s.append("<line id=\"timelineY\" x1=\"" + MIN_X + "\" y1=\"" + MIN_Y + "\" x2=\"" + MIN_X + "\" y2=\"" + MAX_Y
				+ "\" stroke=\"black\" minY=\"" + MIN_Y + "\" maxY=\"" + MAX_Y + "\" vertScale=\"" + scaleY
				+ "\" topAge=\"" + depths[0] + "\" baseAge=\"" + depths[1] + "\"/>\n");
		// Axis titles go through esc because column names and units are free text placed inside
		// the SVG.
		s.append("<text id=\"TimeLineLabelX\" x=\"" + (MIN_X + MAX_X) / 2 + "\" y=\"" + (MIN_Y - 30)
				+ "\" text-anchor=\"middle\" font-family=\"Arial\" font-size=\"14\">" + esc(Language.translate("Age", true)
				+ " (" + ageRoot.unit.getName() + ")") + "</text>\n");
		s.append("<text id=\"TimeLineLabelY\" x=\"" + (MIN_X - 60) + "\" y=\"" + (MIN_Y + MAX_Y) / 2
				+ "\" text-anchor=\"middle\" font-family=\"Arial\" font-size=\"14\" transform=\"rotate(-90 "
				+ (MIN_X - 60) + " " + (MIN_Y + MAX_Y) / 2 + ")\">" + esc(smartScaleColumn.fcID + " ("
				+ smartScaleColumn.fcUnit + ")") + "</text>\n");
		s.append("<rect id=\"CrossplotLimitingBox\" x=\"" + MIN_X + "\" y=\"" + MIN_Y + "\" width=\"" + (MAX_X - MIN_X)
				+ "\" height=\"" + (MAX_Y - MIN_Y) + "\" fill=\"none\" stroke=\"gray\"/>\n");
		// Empty groups that hold the chart's lines and points; showChart fills CrossPlotLines.
		s.append("<g id=\"CrossPlot\"><g id=\"CrossPlotLines\"/><g id=\"CrossPlotFADLines\"/><g id=\"CrossPlotLADLines\"/>"
				+ "<g id=\"CrossPlotMarkers\"/><g id=\"CrossPlotModels\"/></g>\n");
		s.append("<g id=\"CrossplotPopup\" visibility=\"hidden\"><text id=\"CrossplotPopupText\" font-family=\"Arial\""
				+ " font-size=\"12\" fill=\"black\"> </text></g>\n</svg>\n");
		return parse(s.toString());
	}

	private static SVGDocument parse(String svg) throws Exception
	{
		SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
		// The URI only names the document as its base; the content comes from the reader and no
		// file is written.
		String uri = new File(System.getProperty("java.io.tmpdir"), "crossplot.svg").toURI().toString();
		return f.createSVGDocument(uri, new StringReader(svg));
	}

	private static String readResource(String name) throws Exception
	{
		InputStream in = FileUtils.getInputStream(name);
		// Resources are decoded as UTF-8 and read until end of stream.
		Reader r = new InputStreamReader(in, "UTF-8");
		StringWriter w = new StringWriter();
		char[] buf = new char[4096];
		for (int n; (n = r.read(buf)) > 0;)
			w.write(buf, 0, n);
		r.close();
		return w.toString();
	}

	private static String esc(String s)
	{
		// The & is replaced first; otherwise the & of "&lt;" would be escaped again into
		// "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Smallest and largest age of the points below col, widened to whole numbers. */
	private static double[] range(DataColumn col)
	{
		// Starts inverted so the first age seen sets both ends; with no points at all the check
		// below resets both to 0, giving the range 0 to 1.
		double[] mm = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
		scan(col, mm);
		if (mm[0] > mm[1])
			mm[0] = mm[1] = 0;
		mm[0] = Math.floor(mm[0]);
		// Base is at least top + 1: ages that are all 5.0 give 5 to 6, and ages 3.2 to 17.8 give 3
		// to 18.
		mm[1] = Math.max(Math.ceil(mm[1]), mm[0] + 1);
		return mm;
	}

	private static void scan(TreeNode node, double[] mm)
	{
		// Reads the base age of every datapoint of this column, then of each child, depth first;
		// the cast assumes every node is a DataColumn.
		for (Iterator it = ((DataColumn) node).getData(); it.hasNext();) {
			double a = ((Datapoint) it.next()).baseAge;
			mm[0] = Math.min(mm[0], a);
			mm[1] = Math.max(mm[1], a);
		}
		for (Enumeration e = node.children(); e.hasMoreElements();)
			scan((TreeNode) e.nextElement(), mm);
	}

	/** Round ruler values (steps of 1, 2 or 5 times a power of ten) from top to base. */
	public static double[] ticks(double top, double base)
	{
		// Starts from the power of ten nearest below a tenth of the span, then widens: 0 to 300
		// gives step 10, which makes 30 steps, more than 20, so the step becomes 20 and there are
		// 16 ticks; 0 to 600 gives step 50.
		double step = Math.pow(10, Math.floor(Math.log10((base - top) / 10)));
		if ((base - top) / step > 50)
			step *= 5;
		else if ((base - top) / step > 20)
			step *= 2;
		// Only multiples of step inside top to base are kept, so 3 to 25 with step 2 gives ticks 4
		// to 24.
		long first = (long) Math.ceil(top / step), last = (long) Math.floor(base / step);
		double[] t = new double[(int) (last - first + 1)];
		for (int i = 0; i < t.length; i++)
			t[i] = Math.round((first + i) * step * 1e6) / 1e6;
		return t;
	}

	/** Shows a copy of doc with the model line and the limiting box drawn. */
	private void showChart(SVGDocument doc)
	{
		try {
			StringWriter w = new StringWriter();
			// Serializing and reparsing gives a separate copy, so the polyline and box changes
			// never reach crossplot.svgDoc.
			DOMUtilities.writeDocument(doc, w);
			SVGDocument copy = parse(w.toString());
			StringBuilder pts = new StringBuilder();
			for (int i = 0; i < crossplot.age_depth_models.size(); i++) {
				Coordinate2D c = crossplot.age_depth_models.get(i);
				// Model points are joined in list order as "x,y" pairs, such as "150,80 200,130".
				pts.append(crossplot.convertAgeToX(c.age) + "," + crossplot.convertDepthToY(c.depth) + " ");
			}
			Element line = copy.createElementNS("http://www.w3.org/2000/svg", "polyline");
			line.setAttributeNS(null, "points", pts.toString().trim());
			line.setAttributeNS(null, "fill", "none");
			line.setAttributeNS(null, "stroke", "blue");
			copy.getElementById("CrossPlotLines").appendChild(line);
			Element box = copy.getElementById("CrossplotLimitingBox");
			// The limit box moves from its full-area default to the crossplot's top and base
			// limits.
			int x0 = crossplot.convertAgeToX(crossplot.topLimitX), y0 = crossplot.convertDepthToY(crossplot.topLimitY);
			box.setAttributeNS(null, "x", "" + x0);
			box.setAttributeNS(null, "y", "" + y0);
			box.setAttributeNS(null, "width", "" + (crossplot.convertAgeToX(crossplot.baseLimitX) - x0));
			box.setAttributeNS(null, "height", "" + (crossplot.convertDepthToY(crossplot.baseLimitY) - y0));
			canvas.setSVGDocument(copy);
		} catch (Exception e) {
			error(e);
		}
		// Runs even when drawing failed, so the counts always match the crossplot's lists.
		status.setText(crossplot.age_depth_markers.size() + " " + Language.translate("markers", true) + ", "
				+ crossplot.age_depth_models.size() + " " + Language.translate("model points", true));
		// The points list window is refreshed only while it is still open; isDisplayable is false
		// after dispose.
		if (Crossplot.crossplotSettings != null && Crossplot.crossplotSettings.isDisplayable())
			Crossplot.crossplotSettings.refresh();
	}

	public void autoPlot(DataColumn ageCol, DataColumn depthCol)
	{
		crossplot.autoPlot(ageCol, depthCol);
		redraw();
	}

	public void clearPoints()
	{
		crossplot.clearAllPoints();
		redraw();
	}

	public void savePoints(File f) throws Exception
	{
		crossplot.saveToFile(f.getAbsolutePath());
	}

	/** Replaces the points by those of the file; a point out of range or order ends the load. */
	public void loadPoints(File f)
	{
		try {
			// A fresh chart document is set before reading, and redraw runs even if loading fails,
			// so the chart shows whatever points were kept.
			crossplot.svgDoc = buildDocument();
			crossplot.loadFromFile(f.getAbsolutePath());
		} catch (Exception e) {
			error(e);
		}
		redraw();
	}

	private CrossplotConverter newConverter()
	{
		converter = new CrossplotConverter(crossplot);
		converter.setCrossplotFrame(this);
		return converter;
	}

	/** Converts TSCreator.depthFile beside it and adds the result to the loaded datapacks. */
	public void autoConvert() throws Exception
	{
		// Each conversion uses a new converter, kept in the field so "Load converted datapack" can
		// reuse its file.
		newConverter().autoConvert();
		loadConverted();
	}

	public void autoConvertAndSave() throws Exception
	{
		// convFile is cleared on the new converter, so loading follows only when
		// autoConvertAndSave sets a file; otherwise nothing is loaded.
		newConverter().convFile = null;
		converter.autoConvertAndSave();
		if (converter.convFile != null)
			loadConverted();
	}

	public void loadConverted() throws Exception
	{
		// Needs converter and its convFile to be set; the roots are searched again afterwards, but
		// the chart is not redrawn.
		Loader1.loadFile(converter.convFile, data, null);
		tsc.datastoreChanged();
		findRoots();
		status.setText(Language.translate("Loaded", true) + " " + converter.convFile.getName());
	}

	private void addPoint(boolean model)
	{
		JTextField age = new JTextField(), depth = new JTextField(), comment = new JTextField();
		JPanel p = new JPanel(new GridLayout(3, 2));
		p.add(new JLabel(Language.translate("Age", true)));
		p.add(age);
		p.add(new JLabel(Language.translate("Depth", true)));
		p.add(depth);
		p.add(new JLabel(Language.translate("Comment", true)));
		p.add(comment);
		// Cancelling or closing the dialog adds nothing and skips the redraw.
		if (JOptionPane.showConfirmDialog(this, p, Language.translate(model ? "Add model point" : "Add marker", true),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		try {
			// Empty or non-numeric text throws NumberFormatException, which error shows; the
			// redraw still follows.
			double a = Double.parseDouble(age.getText().trim()), d = Double.parseDouble(depth.getText().trim());
			// New points get an empty fill and 0 for both type and column type.
			if (model)
				crossplot.addModel(a, d, comment.getText(), "", 0, 0);
			else
				crossplot.addMarker(a, d, comment.getText(), "", 0, 0);
		} catch (Exception e) {
			error(e);
		}
		redraw();
	}

	private File chooseFile(boolean save)
	{
		JFileChooser fc = new JFileChooser(TSCreator.fileChooserPath);
		ExtensionFileFilter txt = new ExtensionFileFilter();
		txt.setDescription(Language.translate("Text files (.txt)", true));
		txt.addExtension("txt", true);
		fc.setFileFilter(txt);
		int r = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
		// Returns null when the dialog is cancelled or closed, and callers then do nothing.
		return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	private void error(Exception e)
	{
		Debug.print("Crossplot: " + e);
		// The dialog is modal, so the calling action waits until it is closed.
		JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), Language.translate("Crossplot", true),
				JOptionPane.ERROR_MESSAGE);
	}

	public void actionPerformed(ActionEvent evt)
	{
		String c = evt.getActionCommand();
		try {
			if (c.equals("Load depth datapack")) {
				File f = chooseFile(false);
				if (f != null)
					loadDepthDatapack(f);
			} else if (c.equals("Save points")) {
				File f = chooseFile(true);
				if (f != null)
					savePoints(f);
			} else if (c.equals("Load points")) {
				File f = chooseFile(false);
				if (f != null)
					loadPoints(f);
			} else if (c.equals("Close"))
				dispose();
			else if (c.equals("Add marker") || c.equals("Add model point"))
				addPoint(c.equals("Add model point"));
			else if (c.equals("Auto-plot"))
				autoPlot(null, null);
			else if (c.equals("Auto-plot settings")) {
				// Each use opens a new window and keeps it in a static field of Crossplot,
				// replacing the previous reference.
				Crossplot.autoPlotSettings = new CrossplotAutoPlotSettings(this);
				Crossplot.autoPlotSettings.setVisible(true);
			} else if (c.equals("Points list")) {
				// Stored where showChart looks for it, so this window is refreshed after each
				// redraw while it is open.
				Crossplot.crossplotSettings = new CrossplotSettings(crossplot);
				Crossplot.crossplotSettings.setVisible(true);
			} else if (c.equals("Clear points"))
				clearPoints();
			else if (c.equals("Convert datapack")) {
				// The crossplot's age-depth points are updated before the converter window is
				// built from it.
				crossplot.updateAgeDepthPoints();
				newConverter().setVisible(true);
			} else if (c.equals("Auto convert"))
				autoConvert();
			else if (c.equals("Convert and save as"))
				autoConvertAndSave();
			else if (c.equals("Load converted datapack") && converter != null && converter.convFile != null)
				loadConverted();
		} catch (Exception e) {
			error(e);
		}
	}
}
