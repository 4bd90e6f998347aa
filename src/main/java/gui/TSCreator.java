/*
 * main may relaunch the JVM for more memory, parses the command line into static fields and shows
 * the ActivationChecker. After it, activationSucceeded either runs autoGenerate, which loads the
 * datapacks and settings, draws the first unit and writes the file, or runs startTSC, which builds
 * the window. The window and the tools it opens share the static db and settings. Loading replaces
 * or adds to db, and datastoreChanged rebuilds the column tree and one TimesPanel per unit.
 * generate copies each panel's times into settings, grays out empty columns and has ImageGenerator
 * draw the selected unit into the view panel.
 */
package gui;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.DatafileCrypto;
import datastore.Datastore;
import datastore.MetaColumn;
import datastore.PatternManager;
import datastore.RootColumn;
import datastore.Unit;
import datastore.loader.Loader1;

import edu.stanford.ejalbert.BrowserLauncher;

import gui.crossplot.CrossplotFrame;
import gui.agedepth.AgeDepthFrame;
import gui.editor.DataEditor;
import gui.settings.SelectedTimes;
import gui.settings.TimesPanel;
import gui.settings.TimesSelectChangeListener;
import gui.tree.CheckboxTreeCellEditor;
import gui.tree.CheckboxTreeCellRenderer;
import gui.tree.DataColumnTreeNode;
import gui.tree.NodeChangeEvent;
import gui.tree.TreeExpander;
import gui.tree.TreeNodeChangeEventListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultTreeModel;

import map.MapFrame;
import map.MapInformation;

import org.w3c.dom.svg.SVGDocument;

import path.ResPath;

import util.FileUtils;
import util.JavaVMOptions;
import util.ProgramInfo;

/**
 * The program's main class: the start (memory relaunch, trial check), the main window (column
 * tree, settings, chart view, menus) and the unattended chart generation from the command line.
 */
public class TSCreator extends JPanel implements ActionListener, TimesSelectChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The window built by startTSC; showInLabel updates its status label only while this is set,
	 * so unattended runs just log.
	 */
	public static TSCreator curCreator = null;
	/**
	 * The loaded datapacks, shared by the window, the unattended run and the tools. newDatastore
	 * swaps in a new object and re-points settings.ds to it. clearData sets it to null, so the
	 * next constructor loads the built-in datapack.
	 */
	public static Datastore db = null;
	public static Settings settings = null;
	/**
	 * Last directory approved in chooseFile, used as the start directory of every later chooser.
	 */
	public static File fileChooserPath = null;
	/** the age-depth datapack of the crossplot converter */
	public static File depthFile = null;
	/** non-null: unattended run writing the chart to this file */
	public static String autoSaveFile = null;
	/** non-null: command-line mode */
	public static AutoGenOptions autoGenOptions = null;
	/**
	 * Filled from ProgramInfo's TSC_VERSION by main and initialize; main passes it to the
	 * ActivationChecker.
	 */
	public static String activationVersionString = "";

	/** datapacks and settings file named on the command line */
	protected static Vector autoDatapacks = new Vector();
	protected static String autoSettingsFile = null;
	/** exit status of an unattended run: 0 once the chart is written */
	static int exitStatus = 1;
	/** When set, exit() runs this instead of ending the JVM (tests). */
	static Runnable exitAction = null;

	/**
	 * Guards initialize, which the constructor, startTSC and autoGenerate all call, so colourings
	 * and resource data are read once per JVM.
	 */
	private static boolean initialized = false;

	public JFrame tscFrame;
	protected JTree tree;
	protected DefaultTreeModel treeModel;
	/**
	 * Holds the options panel of the column selected in the tree; the selection listener replaces
	 * its content.
	 */
	protected JPanel columnOptions;
	protected JTabbedPane timesTabs;
	/**
	 * The TimesPanels made by buildTimesPanels, in root-column order; generate, loadSettings and
	 * saveSettings walk this list, not the tabs.
	 */
	protected Vector timesPanels = new Vector();
	protected TSCSVGViewPanel viewPanel;
	protected JLabel statusLabel;
	/**
	 * Created on the first Data Editor click and kept until datastoreChanged finds it showing
	 * another tree model or clearData disposes it.
	 */
	protected DataEditor dataEditor = null;

	/**
	 * Every action below is created with this TSCreator and recognised in actionPerformed by
	 * comparing the event source with the field, so each must stay a distinct object.
	 */
	public TSCAction loadReplaceWithBuiltInAction = new TSCAction(this, Language.translate("Replace with built-in datapack", true), null, Language.translate("Replace the loaded datapacks with the built-in datapack", true));
	public TSCAction loadAddWithBuiltInAction = new TSCAction(this, Language.translate("Add built-in datapack", true), null, Language.translate("Add the built-in datapack to the loaded datapacks", true));
	public TSCAction loadReplaceWithFileAction = new TSCAction(this, Language.translate("Replace with datapack file...", true), null, Language.translate("Replace the loaded datapacks with a datapack file", true), 'O');
	public TSCAction loadAddFromFileAction = new TSCAction(this, Language.translate("Add datapack file...", true), null, Language.translate("Add a datapack file to the loaded datapacks", true));
	public TSCAction saveAsAction = new TSCAction(this, Language.translate("Save datapack as...", true), null, Language.translate("Save the loaded datapacks as one datapack file", true));
	public TSCAction protectAction = new TSCAction(this, Language.translate("Protect datapack...", true), null, Language.translate("Write a password-protected copy of a datapack", true));
	public TSCAction saveSettingsAction = new TSCAction(this, Language.translate("Save settings...", true), null, Language.translate("Save the chart settings to a file", true));
	public TSCAction loadSettingsAction = new TSCAction(this, Language.translate("Load settings...", true), null, Language.translate("Load the chart settings from a file", true));
	public TSCAction saveChartAction = new TSCAction(this, Language.translate("Save chart as...", true), null, Language.translate("Save the chart as SVG, PNG or JPEG", true), 'S');
	public TSCAction exitAppAction = new TSCAction(this, Language.translate("Exit", true), null, Language.translate("Exit", true));
	public TSCAction generateAction = new TSCAction(this, Language.translate("Generate", true), ResPath.getPath("icons.time_scale"), Language.translate("Draw the chart of the selected columns and times", true), 'G');
	public TSCAction zoomInAction = new TSCAction(this, Language.translate("Zoom in", true), ResPath.getPath("icons.zoomin"), Language.translate("Zoom in", true));
	public TSCAction zoomOutAction = new TSCAction(this, Language.translate("Zoom out", true), ResPath.getPath("icons.zoomout"), Language.translate("Zoom out", true));
	public TSCAction zoomFitAction = new TSCAction(this, Language.translate("Fit", true), ResPath.getPath("icons.zoomfit"), Language.translate("Fit the chart into the window", true));
	public TSCAction zoom100Action = new TSCAction(this, "1:1", ResPath.getPath("icons.zoom100"), Language.translate("Show the chart at 1:1", true));
	public TSCAction dataEditorAction = new TSCAction(this, Language.translate("Data Editor", true), null, Language.translate("Edit the loaded datapacks", true));
	public TSCAction searchAction = new TSCAction(this, Language.translate("Search", true), null, Language.translate("Search the loaded datapacks", true));
	public TSCAction mapAction = new TSCAction(this, Language.translate("Map", true), null, Language.translate("Select columns on the datapack's map", true));
	public TSCAction crossplotAction = new TSCAction(this, Language.translate("Crossplot", true), null, Language.translate("Crossplot two units", true));
	public TSCAction ageDepthAction = new TSCAction(this, Language.translate("Age-Depth Tie Points", true), null, Language.translate("Pick tie points between two units", true));
	public TSCAction patternAction = new TSCAction(this, Language.translate("Pattern Viewer", true), null, Language.translate("View the patterns", true));
	public TSCAction websiteAction = new TSCAction(this, Language.translate("Website", true), null, Language.translate("Website login", true));

	/** Help menu: label and ResPath key of each page */
	protected static final String[][] helpPages = {
		{ "About", "html.about" }, { "License", "html.license" }, { "Quick Start", "html.quickstart" },
		{ "Tour", "html.tour" }, { "Features Summary", "html.features_summary" },
		{ "File Format Guide", "html.file_format_guide" }, { "Contact", "html.contact" } };

	/**
	 * Builds the main window (not shown) over TSCreator.db; with no datastore yet, a new one with
	 * the built-in datapack.
	 */
	public TSCreator() {
		// initialize runs before loadBuiltIn, which looks up the built-in datapack's path through
		// ResPath.
		super(new BorderLayout());
		initialize();
		// A null db, at the first start or after clearData, gets a fresh store filled with the
		// built-in datapack; otherwise the datapacks already loaded are reused.
		if (db == null) {
			db = new Datastore();
			loadBuiltIn(db);
		}
		if (settings == null)
			settings = new Settings(db);
		// settings may predate the current db, so it is re-pointed either way.
		settings.ds = db;
		// initGUI must come first: datastoreChanged fills the tree and times tabs that initGUI
		// creates.
		initGUI();
		datastoreChanged();
	}

	/** Reads versioninfo, the built-in datapack's path and the colourings, once. */
	protected static void initialize() {
		// The flag is set before the work, so a failed colouring read is reported once and not
		// tried again.
		if (initialized) return;
		initialized = true;
		activationVersionString = ProgramInfo.get("TSC_VERSION");
		ResPath.initializeDependentData();
		try {
			Coloring.readColoring(FileUtils.getInputStream(ResPath.getPath("settings_xml.coloring")));
		} catch (Exception e) {
			ErrorHandler.printException(e, "Unable to read " + ResPath.getPath("settings_xml.coloring"));
		}
	}

	//=========================================================================
	// start

	public static void main(String[] args) {
		// -alreadySpawned and -JavaVMOptions.realstart mark a JVM that was already relaunched;
		// they are kept out of the arguments parseArguments sees, while JavaVMOptions.start gets
		// the full args.
		boolean alreadySpawned = false;
		Vector progArgs = new Vector();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-alreadySpawned") || args[i].equals("-JavaVMOptions.realstart"))
				alreadySpawned = true;
			else
				progArgs.add(args[i]);
		}
		try {
			// Asks for a 1024M heap; an IOException from the relaunch is only reported, and the
			// run continues in this JVM.
			JavaVMOptions.start("1024M", args, Boolean.valueOf(alreadySpawned));
		} catch (java.io.IOException e) {
			ErrorHandler.printException(e, "Unable to restart the Java VM");
		}

		// A bad command line prints the usage and ends with status 1 before any window appears.
		if (!parseArguments((String[]) progArgs.toArray(new String[0]))) {
			System.out.println(getUsage());
			System.exit(1);
		}

		activationVersionString = ProgramInfo.get("TSC_VERSION");
		// This hidden frame only owns the ActivationChecker dialog and is disposed once setVisible
		// returns.
		JFrame frame = new JFrame();
		ActivationChecker checker = new ActivationChecker(frame, activationVersionString);
		checker.setLocationRelativeTo(null);
		checker.setVisible(true);
		frame.dispose();
	}

	/**
	 * Reads the command line: -d datapack (repeatable), -s settings file, -o output file, -oo
	 * option. With an output file the run is unattended. False for a bad command line.
	 */
	public static boolean parseArguments(String[] args) {
		// The static results are reset first, so each call starts clean and a rejected command
		// line leaves autoGenOptions null.
		autoDatapacks = new Vector();
		autoSettingsFile = null;
		autoSaveFile = null;
		autoGenOptions = null;
		AutoGenOptions opts = new AutoGenOptions();
		for (int i = 0; i < args.length; i++) {
			// Every flag takes a value, so a flag in last place fails: {"-d","a.txt","-o"} returns
			// false at i = 2.
			if (i + 1 >= args.length)
				return false;
			if (args[i].equals("-d")) {
				autoDatapacks.add(args[++i]);
			} else if (args[i].equals("-s")) {
				autoSettingsFile = args[++i];
			} else if (args[i].equals("-o")) {
				autoSaveFile = args[++i];
			} else if (args[i].equals("-oo")) {
				if (!opts.parseCommandLineArgument(args[++i]))
					return false;
			} else {
				return false;
			}
		}
		// Without -o, only an empty command line is accepted, meaning the window; {"-d","a.txt"}
		// alone is rejected.
		if (autoSaveFile == null)
			return args.length == 0;
		// An output file needs at least one datapack: {"-d","a.txt","-o","c.png"} passes, with
		// autoSaveFile set to c.png.
		if (autoDatapacks.isEmpty())
			return false;
		// finishUp runs before the options are published in autoGenOptions, which is non-null only
		// for a complete unattended command line.
		opts.finishUp();
		autoGenOptions = opts;
		return true;
	}

	public static String getUsage() {
		return "Usage: java -jar chartmaker.jar [-d datapack.txt [-d ...] [-s settings.tsc] -o chart.svg|chart.png|chart.jpg [-oo option]...]\r\n"
			+ "Without arguments the program opens its window. The chart type follows the output file's extension.\r\n"
			+ "Options (-oo):\r\n" + AutoGenOptions.getSupportedCommandLineArgumentOptions();
	}

	/** After the trial check: the unattended run, or the main window. */
	public static void activationSucceeded() {
		// autoSaveFile, set only by an accepted -o, chooses the unattended run over the window.
		if (autoSaveFile != null)
			autoGenerate();
		else
			startTSC();
	}

	/** Builds the main window as curCreator and shows it. */
	public static void startTSC() {
		initialize();
		curCreator = new TSCreator();
		curCreator.tscFrame.setVisible(true);
	}

	/** Ends an unattended run (status 0 once the chart is written, else 1). */
	public static void exit() {
		// exitAction lets a caller stand in for System.exit. Otherwise the JVM ends with
		// exitStatus, which autoGenerate sets to 0 only after the file is written.
		if (exitAction != null)
			exitAction.run();
		else
			System.exit(exitStatus);
	}

	public static void launchBrowser(String url) {
		try {
			// A failure to start the browser is shown in an error dialog rather than thrown to the
			// caller.
			new BrowserLauncher().openURLinBrowser(url);
		} catch (Exception e) {
			ErrorHandler.showError(e, Language.translate("Unable to open the browser for", true) + " " + url, "Error", ErrorHandler.ERROR);
		}
	}

	/** Shows the message in the status line with an ErrorHandler level. */
	public static void showInLabel(String msg, int level) {
		// The message is always logged; the status label changes only while a window exists, red
		// for ERROR and black for every other level.
		ErrorHandler.log(msg, level);
		if (curCreator != null && curCreator.statusLabel != null) {
			curCreator.statusLabel.setForeground(level == ErrorHandler.ERROR ? java.awt.Color.red : java.awt.Color.black);
			curCreator.statusLabel.setText(msg);
		}
	}

	//=========================================================================
	// unattended run

	/** Loads the command line's datapacks and settings, draws and writes the chart, exits. */
	protected static void autoGenerate() {
		try {
			// The unattended run builds its own store and settings and does not reuse any loaded
			// in a window.
			initialize();
			db = new Datastore();
			settings = new Settings(db);
			// Datapacks load in command-line order into one store, each with a null password.
			for (Iterator iter = autoDatapacks.iterator(); iter.hasNext(); )
				Loader1.loadFile(new File((String) iter.next()), db, null);
			// The settings file is read after every datapack, so its column settings find the
			// columns they name.
			if (autoSettingsFile != null)
				settings.load(new File(autoSettingsFile));
			RootColumn root = null;
			// Every unit's root column gets its times, but only the first one found becomes the
			// charted root.
			for (Iterator iter = db.rootColumn.getSubColumns(); iter.hasNext(); ) {
				RootColumn r = (RootColumn) iter.next();
				if (root == null)
					root = r;
				// options given without a unit hold for every unit, unless given for this unit
				SelectedTimes all = autoGenOptions.getSTForUnit("");
				SelectedTimes st = autoGenOptions.getSTForUnit(r.unit);
				if (st == null)
					st = all;
				SelectedTimes fromFile = settings.getTimes(r.unit);
				// Each value falls back in turn: unit option, unit-less option, settings file,
				// then the data. With no -oo ages and a file giving topAge 10, top is 10. base,
				// absent from both, becomes extent(r, false), the largest age for a non-negated
				// unit.
				double top = Double.isNaN(st.topAge) ? all.topAge : st.topAge;
				double base = Double.isNaN(st.baseAge) ? all.baseAge : st.baseAge;
				// A scale of exactly 1.0 counts as not given, so the unit option, then the
				// unit-less option, then the file's scale is used. autoVSForAll overrides them all
				// with -1, the automatic scale.
				double vs = (st.vertScale != 1.0) ? st.vertScale : all.vertScale;
				if (vs == 1.0 && fromFile != null)
					vs = fromFile.vertScale;
				if (autoGenOptions.autoVSForAll)
					vs = -1;
				if (Double.isNaN(top))
					top = (fromFile != null && !Double.isNaN(fromFile.topAge)) ? fromFile.topAge : extent(r, !r.unit.isNegated());
				if (Double.isNaN(base))
					base = (fromFile != null && !Double.isNaN(fromFile.baseAge)) ? fromFile.baseAge : extent(r, r.unit.isNegated());
				// A negative scale means automatic: the chart is AUTO_CHART_CM, 25 cm, tall. Ages
				// 0 to 50 give 25 / 50 = 0.5 cm per unit; equal top and base fall back to 1.
				if (vs < 0)
					vs = (base != top) ? AUTO_CHART_CM / Math.abs(base - top) : 1;
				settings.setTimes(r.unit, top, base, vs);
				SelectedTimes set = settings.getTimes(r.unit);
				// checkIsValid leaves its reason in set.error, which aborts the whole run through
				// the catch below.
				if (!set.checkIsValid(r.unit))
					throw new Exception(set.error);
				// Gray-out uses the final ages, so columns empty in the charted interval are
				// marked before drawing.
				grayOut(r, top, base, set.skipEmptyColumns);
			}
			// An empty store has no root column to draw and fails the run.
			if (root == null)
				throw new Exception("No columns in the datapacks");
			db.currentSubRoot = root;
			SVGDocument doc = new ImageGenerator(root, settings, db.patMan).drawImage();
			File out = new File(autoSaveFile);
			String n = out.getName().toLowerCase();
			// The lower-cased name must end in .svg, .png, .jpg or .jpeg. SVG gets no raster
			// options; PNG and JPEG take their size from the -oo options applied to the drawn
			// document.
			if (!n.matches(".*\\.(svg|png|jpg|jpeg)"))
				throw new Exception("Unknown output type (use .svg, .png, .jpg): " + autoSaveFile);
			writeChart(doc, out, n.endsWith(".svg") ? null : autoGenOptions.getRasterSaveOptions(doc));
			System.out.println("Wrote " + out.getAbsolutePath());
		} catch (Exception e) {
			// A failure is shown, leaves exitStatus at 1 and returns without calling exit().
			exitStatus = 1;
			ErrorHandler.showError(e, "Unable to generate the chart", "Error", ErrorHandler.ERROR);
			return;
		}
		exitStatus = 0;
		exit();
	}

	/** chart height in cm for an automatic vertical scale */
	protected static final double AUTO_CHART_CM = 25;

	/** The smallest (top) or largest (base) age in the data of the columns under a column. */
	protected static double extent(DataColumn col, boolean top) {
		// Starts at an infinity so any real age replaces it. A column with minAge 2 and children
		// whose smallest ages are 5 and 1 gives 1 as top. A tree with no finite age stays infinite
		// and returns 0.
		double v = top ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
		if (top && col.minAge < v) v = col.minAge;
		if (!top && col.maxAge > v) v = col.maxAge;
		if (col instanceof MetaColumn) {
			for (Iterator iter = ((MetaColumn) col).getSubColumns(); iter.hasNext(); ) {
				double c = extent((DataColumn) iter.next(), top);
				v = top ? Math.min(v, c) : Math.max(v, c);
			}
		}
		if (Double.isInfinite(v)) return 0;
		return v;
	}

	/** Grays out the columns under col with no data between top and base (if en). */
	protected static void grayOut(DataColumn col, double top, double base, boolean en) {
		// Columns of a negated unit test negated ages, so top and base are negated first, as
		// Settings.useUnit does for the drawn interval.
		if (col.unit != null && col.unit.isNegated()) {
			col.grayOutIfEmpty(-top, -base, en);
		} else {
			col.grayOutIfEmpty(top, base, en);
		}
		// The same interval and flag are passed to every column below.
		if (col instanceof MetaColumn) {
			for (Iterator iter = ((MetaColumn) col).getSubColumns(); iter.hasNext(); )
				grayOut((DataColumn) iter.next(), top, base, en);
		}
	}

	//=========================================================================
	// loading

	/** Loads the built-in datapack into ds. */
	protected static void loadBuiltIn(Datastore ds) {
		// A missing resource becomes a FileNotFoundException and reaches the same error dialog as
		// a failed load; no exception leaves this method.
		String path = ResPath.getPath("datapacks.builtin_data");
		try {
			InputStream in = FileUtils.getInputStream(path);
			if (in == null)
				throw new java.io.FileNotFoundException(path);
			try {
				DataColumn.FileInfo fi = new DataColumn.FileInfo();
				// dir is the resource's folder, up to its last '/', with the root stripped.
				// workingDir and baseURL give the loader that folder as a file path and as a URL.
				String dir = ResPath.stripRoot(path.substring(0, path.lastIndexOf('/') + 1));
				fi.workingDir = ResPath.getDirname("datapacks.builtin_data") + File.separator;
				fi.baseURL = ResPath.getJarSafeResourceURLFromRootlessPath(dir);
				new Loader1(in, "UTF-8").loadData(ds, fi);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ErrorHandler.showError(e, Language.translate("Unable to load the built-in datapack", true), "Error", ErrorHandler.ERROR);
		}
	}

	/**
	 * Loads a datapack file, replacing the loaded datapacks or adding to them. A protected
	 * datapack asks for its password first.
	 */
	public void loadDatapack(File f, boolean add) {
		try {
			String password = null;
			// The header is read on a stream of its own, which is closed here; loadFile is given
			// the File, not this stream.
			InputStream in = new FileInputStream(f);
			DatafileCrypto.HeaderInfo h = DatafileCrypto.readEncryptedHeader(in);
			in.close();
			// A non-null header marks a protected datapack: its message and a password field are
			// shown, and Cancel returns before the loaded datapacks are touched.
			if (h != null) {
				JPasswordField pf = new JPasswordField(20);
				Object[] msg = { (h.message == null ? "" : h.message), Language.translate("Password:", true), pf };
				if (JOptionPane.showConfirmDialog(tscFrame, msg, Language.translate("Protected datapack", true),
						JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
					return;
				password = new String(pf.getPassword());
			}
			// Replacing happens only after the password step, so a cancelled dialog keeps the old
			// datapacks.
			if (!add)
				newDatastore();
			Loader1.loadFile(f, db, password);
			showInLabel(Language.translate("Loaded", true) + " " + f.getName(), ErrorHandler.SUCCESS);
		} catch (Exception e) {
			ErrorHandler.showError(e, Language.translate("Unable to load", true) + " " + f.getName(), "Error", ErrorHandler.ERROR);
		}
		// Runs after a failed load too, so the tree and times show whatever db now holds.
		datastoreChanged();
	}

	/** Replaces TSCreator.db by an empty datastore that keeps the patterns added this session. */
	protected void newDatastore() {
		// Only patMan moves to the new store; settings.ds is re-pointed so settings files and
		// searches see the new store.
		PatternManager patMan = db.patMan;
		db = new Datastore();
		db.patMan = patMan;
		settings.ds = db;
	}

	/** Call after columns were added to or removed from TSCreator.db: rebuilds tree and times. */
	public void datastoreChanged() {
		// With no current unit, the first root column is picked; an empty store leaves
		// currentSubRoot null.
		if (db.currentSubRoot == null) {
			Iterator iter = db.rootColumn.getSubColumns();
			if (iter.hasNext())
				db.currentSubRoot = (RootColumn) iter.next();
		}
		buildTree();
		buildTimesPanels();
		// Map is enabled only when some loaded datapack has a map.
		mapAction.setEnabled(db.getMapIterator().hasNext());
		// an open data editor follows a replaced datastore once it is loaded
		if (dataEditor != null && dataEditor.getTreeModel() != db.getEditorTreeModel()) {
			// The old editor is disposed either way; a new one opens only if the old one was
			// visible.
			boolean visible = dataEditor.isVisible();
			dataEditor.dispose();
			dataEditor = null;
			if (visible) {
				dataEditor = new DataEditor(db, this);
				dataEditor.setVisible(true);
			}
		}
	}

	/** Clears the window's data (the language switch rebuilds the window and reloads). */
	public void clearData() {
		// Afterwards db and settings are null, so the next constructor loads the built-in datapack
		// and makes new Settings.
		if (dataEditor != null)
			dataEditor.dispose();
		dataEditor = null;
		viewPanel.setDocument(null);
		db = null;
		settings = null;
	}

	//=========================================================================
	// GUI

	protected void initGUI() {
		tscFrame = new JFrame(util.HTMLPreprocessor.process("$TSC_PROGNAME $TSC_VERSION", false));
		tscFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		tscFrame.setJMenuBar(createMenuBar());

		tree = new JTree();
		tree.setCellRenderer(new CheckboxTreeCellRenderer());
		tree.setCellEditor(new CheckboxTreeCellEditor(tree));
		tree.setEditable(true);
		// The listener uses columnOptions, created below; it runs only when the selection changes.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Object o = (e.getPath() == null) ? null : e.getPath().getLastPathComponent();
				columnOptions.removeAll();
				// Only DataColumnTreeNode rows have options; a column that returns no panel leaves
				// the area empty.
				if (o instanceof DataColumnTreeNode) {
					DataColumn col = ((DataColumnTreeNode) o).col;
					JPanel p = col.getOptionsPanel();
					if (p != null)
						columnOptions.add(p, BorderLayout.CENTER);
				}
				columnOptions.revalidate();
				columnOptions.repaint();
			}
		});
		columnOptions = new JPanel(new BorderLayout());
		JSplitPane columnsPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), new JScrollPane(columnOptions));
		columnsPane.setResizeWeight(0.6);

		timesTabs = new JTabbedPane();
		JPanel settingsPane = new JPanel(new BorderLayout());
		settingsPane.add(timesTabs, BorderLayout.CENTER);
		settingsPane.add(createColoringPanel(), BorderLayout.SOUTH);

		JTabbedPane left = new JTabbedPane();
		left.addTab(Language.translate("Columns", true), columnsPane);
		left.addTab(Language.translate("Settings", true), settingsPane);
		left.addTab(Language.translate("Fonts", true), new JScrollPane(createFontsPanel()));

		// The user agent's owner is this panel, so chart popups find the main frame as their
		// window ancestor.
		viewPanel = new TSCSVGViewPanel(null, new TSCSVGUserAgent(this));
		viewPanel.setPreferredSize(new Dimension(600, 600));

		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, viewPanel);
		main.setResizeWeight(0.3);
		main.setDividerLocation(380);

		JToolBar bar = new JToolBar();
		bar.add(new JButton(generateAction));
		bar.add(new JButton(zoomInAction));
		bar.add(new JButton(zoomOutAction));
		bar.add(new JButton(zoomFitAction));
		bar.add(new JButton(zoom100Action));

		statusLabel = new JLabel(" ");
		add(bar, BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
		tscFrame.getContentPane().add(this);
		tscFrame.setSize(1100, 750);
		// The datapack save action is disabled when ProgramInfo.isPublic() is true, and
		// createMenuBar also leaves it out of the File menu.
		saveAsAction.setEnabled(!ProgramInfo.isPublic());
	}

	protected JPanel createColoringPanel() {
		JPanel p = new JPanel();
		p.setBorder(javax.swing.BorderFactory.createTitledBorder(Language.translate("Coloring", true)));
		ButtonGroup g = new ButtonGroup();
		final JRadioButton usgs = new JRadioButton("USGS");
		final JRadioButton unesco = new JRadioButton("UNESCO");
		// UNESCO is selected only when the colouring is UNESCO; any other value shows USGS.
		usgs.setSelected(settings.variableColoring != Coloring.UNESCO);
		unesco.setSelected(settings.variableColoring == Coloring.UNESCO);
		g.add(usgs);
		g.add(unesco);
		// One listener for both buttons sets the plain and the named colouring together, so the
		// two stay paired.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settings.variableColoring = usgs.isSelected() ? Coloring.USGS : Coloring.UNESCO;
				settings.variableNamedColoring = usgs.isSelected() ? Coloring.NAMED_USGS : Coloring.NAMED_UNESCO;
			}
		};
		usgs.addActionListener(l);
		unesco.addActionListener(l);
		p.add(new JLabel(FileUtils.getImageIcon(ResPath.getPath("gui.USGS"))));
		p.add(usgs);
		p.add(new JLabel(FileUtils.getImageIcon(ResPath.getPath("gui.UNESCO"))));
		p.add(unesco);
		return p;
	}

	/** The fonts of the columns by priority, applied to every column on Apply. */
	protected JPanel createFontsPanel() {
		// One PriorityFonts is edited through the PriorityOptions and read when Apply is pressed.
		final PriorityFonts fonts = new PriorityFonts();
		JPanel p = new JPanel(new BorderLayout());
		PriorityOptions po = new PriorityOptions(fonts);
		po.addOptions(false);
		p.add(po, BorderLayout.NORTH);
		JButton apply = new JButton(Language.translate("Apply to all columns", true));
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// db is read at click time, so the fonts go to the datapacks loaded then.
				applyFonts(db.rootColumn, fonts);
			}
		});
		JPanel b = new JPanel();
		b.add(apply);
		p.add(b, BorderLayout.CENTER);
		return p;
	}

	protected static void applyFonts(DataColumn col, PriorityFonts fonts) {
		// Each column gets new TSCFont objects, one per priority level, built from the panel's
		// fonts.
		for (int i = 0; i < fonts.priorityLabels.length; i++)
			col.fonts.setFont(i, new TSCFont(fonts.getFont(i)));
		if (col instanceof MetaColumn) {
			for (Iterator iter = ((MetaColumn) col).getSubColumns(); iter.hasNext(); )
				applyFonts((DataColumn) iter.next(), fonts);
		}
	}

	protected JMenuBar createMenuBar() {
		JMenuBar mb = new JMenuBar();
		JMenu file = new JMenu(Language.translate("File", true));
		file.add(loadReplaceWithBuiltInAction);
		file.add(loadAddWithBuiltInAction);
		file.add(loadReplaceWithFileAction);
		file.add(loadAddFromFileAction);
		// Save as, the data editor and the website item appear only when ProgramInfo.isPublic() is
		// false.
		if (!ProgramInfo.isPublic())
			file.add(saveAsAction);
		file.add(protectAction);
		file.addSeparator();
		file.add(loadSettingsAction);
		file.add(saveSettingsAction);
		file.addSeparator();
		file.add(saveChartAction);
		file.addSeparator();
		file.add(exitAppAction);
		mb.add(file);

		JMenu view = new JMenu(Language.translate("View", true));
		view.add(generateAction);
		view.add(zoomInAction);
		view.add(zoomOutAction);
		view.add(zoomFitAction);
		view.add(zoom100Action);
		mb.add(view);

		JMenu tools = new JMenu(Language.translate("Tools", true));
		if (!ProgramInfo.isPublic())
			tools.add(dataEditorAction);
		tools.add(searchAction);
		tools.add(mapAction);
		tools.add(crossplotAction);
		tools.add(ageDepthAction);
		tools.add(patternAction);
		mb.add(tools);

		// The language selector sits directly on the menu bar, between Tools and Help.
		mb.add(Language.languageSelectionPanel());

		JMenu help = new JMenu(Language.translate("Help", true));
		for (int i = 0; i < helpPages.length; i++) {
			// key is copied into a final local for each page, so every item's listener opens its
			// own page.
			final String key = helpPages[i][1];
			JMenuItem item = new JMenuItem(Language.translate(helpPages[i][0], true));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showHelp(key);
				}
			});
			help.add(item);
		}
		if (!ProgramInfo.isPublic())
			help.add(websiteAction);
		mb.add(help);
		return mb;
	}

	/** The column tree over db.rootColumn, its nodes following the columns' changes. */
	protected void buildTree() {
		// A new root node and model are built on each call and replace the tree's model.
		final DataColumnTreeNode root = new DataColumnTreeNode(db.rootColumn);
		final DefaultTreeModel model = new DefaultTreeModel(root);
		// the nodes share one listener list: added after the children, it hears their later changes
		root.createChildNodes();
		root.addChangeListener(new TreeNodeChangeEventListener() {
			public void TreeNodeChanged(final NodeChangeEvent e) {
				Runnable r = new Runnable() {
					public void run() {
						// Type 1 refreshes one node, type 3 reports one child inserted at
						// e.getIndex(), and any other type reloads the node's subtree.
						switch (e.getType()) {
						case 1:
							model.nodeChanged(e.getNode());
							break;
						case 3:
							model.nodesWereInserted(e.getNode(), new int[] { e.getIndex() });
							break;
						default:
							model.nodeStructureChanged(e.getNode());
						}
					}
				};
				// Swing needs model events on the event thread: they run at once there and are
				// queued with invokeLater otherwise.
				if (SwingUtilities.isEventDispatchThread())
					r.run();
				else
					SwingUtilities.invokeLater(r);
			}
		});
		treeModel = model;
		tree.setModel(treeModel);
		// The store's root is hidden, so each unit's root column shows as a top-level row.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		new TreeExpander(tree).start();
	}

	/** One TimesPanel per unit of the loaded datapacks, filled from the times in settings. */
	protected void buildTimesPanels() {
		// Old tabs and panels are removed first, so no panel of a removed unit survives a reload.
		timesTabs.removeAll();
		timesPanels.clear();
		for (Iterator iter = db.rootColumn.getSubColumns(); iter.hasNext(); ) {
			RootColumn r = (RootColumn) iter.next();
			TimesPanel tp = new TimesPanel(this, r.unit);
			tp.populate(db, r.unit);
			timesPanels.add(tp);
			// Registering the panel in settings lets updateAgeFromSearchResults write search ages
			// into it.
			settings.setTimesPanel(tp);
			setPanelTimes(tp, settings.getTimes(r.unit), r);
			timesTabs.addTab(r.unit.getName(), tp);
			// The tab of the current unit is selected, and that selected tab decides what generate
			// draws.
			if (r == db.currentSubRoot)
				timesTabs.setSelectedComponent(tp);
		}
	}

	/** Shows times in the panel; with none, the data's extent. */
	protected void setPanelTimes(TimesPanel tp, SelectedTimes st, RootColumn r) {
		// With no stored times, the base stage list goes to its last entry and the age fields show
		// the data's extent; the radio buttons are left as they are.
		if (st == null) {
			if (tp.baseStage.getItemCount() > 0)
				tp.baseStage.setSelectedIndex(tp.baseStage.getItemCount() - 1);
			tp.topMY.setText("" + extent(r, !r.unit.isNegated()));
			tp.baseMY.setText("" + extent(r, r.unit.isNegated()));
			return;
		}
		// Stored times are numeric ages, so the age radio buttons are selected before the fields
		// are filled.
		tp.topMYRadio.setSelected(true);
		tp.baseMYRadio.setSelected(true);
		tp.topMY.setText("" + st.topAge);
		tp.baseMY.setText("" + st.baseAge);
		tp.unitsPerMaTF.setText("" + st.vertScale);
		tp.skipEmptyColumnsCheck.setSelected(st.skipEmptyColumns);
	}

	/**
	 * Unit names are compared ignoring case, like the lower-case keys in Settings.
	 */
	protected TimesPanel getTimesPanel(Unit u) {
		for (Iterator iter = timesPanels.iterator(); iter.hasNext(); ) {
			TimesPanel tp = (TimesPanel) iter.next();
			if (tp.unit.getName().equalsIgnoreCase(u.getName()))
				return tp;
		}
		return null;
	}

	protected RootColumn getRoot(Unit u) {
		for (Iterator iter = db.rootColumn.getSubColumns(); iter.hasNext(); ) {
			RootColumn r = (RootColumn) iter.next();
			if (r.unit.getName().equalsIgnoreCase(u.getName()))
				return r;
		}
		return null;
	}

	/**
	 * An invalid panel only warns in the status line and leaves settings unchanged.
	 */
	public void timesChanged(int what, Unit unit) {
		TimesPanel tp = getTimesPanel(unit);
		RootColumn r = getRoot(unit);
		if (tp == null || r == null) return;
		SelectedTimes st = tp.getSelectedTimes();
		if (!st.isValid) {
			showInLabel(st.error, ErrorHandler.WARNING);
			return;
		}
		settings.setTimes(unit, st);
		// Any change other than what == 2 re-runs gray-out and repaints the tree to show it.
		if (what != 2) {
			grayOut(r, st.topAge, st.baseAge, st.skipEmptyColumns);
			tree.repaint();
		}
	}

	/** Draws the chart of the unit whose times tab is selected and shows it. */
	public void generate() {
		// The selected tab decides the unit drawn; no tab means no datapack is loaded.
		TimesPanel tp = (TimesPanel) timesTabs.getSelectedComponent();
		if (tp == null) {
			showInLabel(Language.translate("No datapack loaded", true), ErrorHandler.WARNING);
			return;
		}
		// Every unit is checked and stored before drawing, so one invalid panel stops the chart
		// even when its unit is not the one drawn.
		for (Iterator iter = timesPanels.iterator(); iter.hasNext(); ) {
			TimesPanel p = (TimesPanel) iter.next();
			SelectedTimes st = p.getSelectedTimes();
			if (!st.isValid) {
				ErrorHandler.showError(p.unit.getName() + ": " + st.error, Language.translate("Settings", true), ErrorHandler.ERROR);
				return;
			}
			settings.setTimes(p.unit, st);
			grayOut(getRoot(p.unit), st.topAge, st.baseAge, st.skipEmptyColumns);
		}
		tree.repaint();
		RootColumn root = getRoot(tp.unit);
		db.currentSubRoot = root;
		SVGDocument doc = new ImageGenerator(root, settings, db.patMan).drawImage();
		// Only a chart placed in an empty view is fitted and centred once rendered; later charts
		// keep the user's zoom.
		viewPanel.setRecenterOnRedraw(viewPanel.getDocument() == null);
		viewPanel.setDocument(doc);
		showInLabel(Language.translate("Chart generated", true), ErrorHandler.SUCCESS);
	}

	public SVGDocument getChart() {
		return viewPanel.getDocument();
	}

	/**
	 * Returns null on cancel; on approve the directory is kept in fileChooserPath for the next
	 * chooser.
	 */
	protected File chooseFile(boolean save, String description, String[] extensions) {
		JFileChooser chooser = new JFileChooser();
		if (fileChooserPath != null)
			chooser.setCurrentDirectory(fileChooserPath);
		if (extensions != null) {
			ExtensionFileFilter eff = new ExtensionFileFilter();
			eff.setDescription(description);
			for (int i = 0; i < extensions.length; i++)
				eff.addExtension(extensions[i], true);
			chooser.setFileFilter(eff);
		}
		int r = save ? chooser.showSaveDialog(tscFrame) : chooser.showOpenDialog(tscFrame);
		if (r != JFileChooser.APPROVE_OPTION)
			return null;
		fileChooserPath = chooser.getCurrentDirectory();
		return chooser.getSelectedFile();
	}

	/** Writes the chart: .svg as SVG, .png/.jpg as images of the size the user chooses. */
	public void saveChart(File f, RasterSave.RasterSaveOptions rso) throws Exception {
		writeChart(getChart(), f, rso);
		showInLabel(Language.translate("Saved", true) + " " + f.getName(), ErrorHandler.SUCCESS);
	}

	/**
	 * The lower-cased extension decides: .png, .jpg and .jpeg go to RasterSave, the last two as
	 * JPEG, and any other name is written as SVG. The method is static so autoGenerate can use it.
	 */
	static void writeChart(SVGDocument doc, File f, RasterSave.RasterSaveOptions rso) throws Exception {
		String n = f.getName().toLowerCase();
		if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg"))
			RasterSave.save(doc, f, RasterSave.typeOf(f), rso);
		else
			RasterSave.saveSVG(doc, f);
	}

	/** Saves the current unit's columns (each column's write) as a datapack file. */
	public void saveDatapack(File f) throws Exception {
		// FileWriter writes in the JVM's default charset.
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		try {
			db.write(bw);
		} finally {
			bw.close();
		}
	}

	/** Loads a settings file: times, selections and column settings. */
	public void loadSettings(File f) throws Exception {
		// settings.ds is re-pointed first so column settings land in the current store. Then every
		// panel is refilled, showing the data's extent for units with no stored times.
		settings.ds = db;
		settings.load(f);
		for (Iterator iter = timesPanels.iterator(); iter.hasNext(); ) {
			TimesPanel tp = (TimesPanel) iter.next();
			setPanelTimes(tp, settings.getTimes(tp.unit), getRoot(tp.unit));
		}
		tree.repaint();
	}

	public void saveSettings(File f) throws Exception {
		// Panel times are copied in first so the file holds what is on screen; an invalid panel
		// keeps the times settings already had.
		for (Iterator iter = timesPanels.iterator(); iter.hasNext(); ) {
			TimesPanel tp = (TimesPanel) iter.next();
			SelectedTimes st = tp.getSelectedTimes();
			if (st.isValid)
				settings.setTimes(tp.unit, st);
		}
		settings.save(f);
	}

	/** Shows a help page (a ResPath html.* key) in a window that follows its links. */
	public static JFrame showHelp(String key) {
		// Each call opens a new window, which closing disposes.
		final JFrame f = new JFrame(Language.translate("Help", true));
		final JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		pane.setContentType("text/html");
		showPage(pane, ResPath.getJarSafeResourceURL(key), ResPath.getPath(key));
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
				URL u = e.getURL();
				if (u == null) return;
				String p = u.getProtocol();
				// Links to .htm or .html files on file: or jar: URLs open in the same pane, and
				// every other link goes to the browser. The match ignores case, so INDEX.HTML
				// counts.
				if ((p.equals("file") || p.equals("jar")) && u.getPath().matches("(?i).*\\.html?"))
					showPage(pane, u, u.toExternalForm());
				else
					launchBrowser(u.toExternalForm());
			}
		});
		f.getContentPane().add(new JScrollPane(pane));
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		f.setSize(700, 600);
		f.setVisible(true);
		return f;
	}

	protected static void showPage(JEditorPane pane, URL base, String path) {
		String html;
		// A file: or jar: path is read and preprocessed; any other path goes to
		// HTMLPreprocessor.process as it is. A failed read shows an empty page.
		if (path.startsWith("file:") || path.startsWith("jar:")) {
			try {
				html = htmlPreprocessorSource(new URL(path));
			} catch (Exception e) {
				html = "";
			}
		} else {
			html = util.HTMLPreprocessor.process(path);
		}
		pane.setText(html);
		// The base lets relative links and images resolve against the page's URL; the caret move
		// scrolls back to the top.
		if (base != null)
			((HTMLDocument) pane.getDocument()).setBase(base);
		pane.setCaretPosition(0);
	}

	protected static String htmlPreprocessorSource(URL u) throws Exception {
		InputStream in = u.openStream();
		try {
			return util.HTMLPreprocessor.process(FileUtils.readWholeTextFile(in), false);
		} finally {
			in.close();
		}
	}

	//=========================================================================
	// actions

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Any exception from an action is shown in an error dialog, so a failing action never
		// escapes to Swing.
		try {
			if (src == loadReplaceWithBuiltInAction || src == loadAddWithBuiltInAction) {
				// Replace empties the store first; Add loads the built-in datapack on top of what
				// is already loaded.
				if (src == loadReplaceWithBuiltInAction)
					newDatastore();
				loadBuiltIn(db);
				datastoreChanged();
			} else if (src == loadReplaceWithFileAction || src == loadAddFromFileAction) {
				File f = chooseFile(false, Language.translate("Datapacks (*.txt, *.dpk)", true), new String[] { "txt", "dpk" });
				if (f != null)
					loadDatapack(f, src == loadAddFromFileAction);
			} else if (src == saveAsAction) {
				File f = chooseFile(true, Language.translate("Datapacks (*.txt)", true), new String[] { "txt" });
				if (f != null)
					saveDatapack(new File(FileUtils.appendExtension(f.getAbsolutePath(), "txt")));
			} else if (src == protectAction) {
				EncryptionOptions.protectDatapack(tscFrame);
			} else if (src == saveSettingsAction) {
				File f = chooseFile(true, Language.translate("Settings files (*.tsc)", true), new String[] { "tsc" });
				if (f != null)
					saveSettings(new File(FileUtils.appendExtension(f.getAbsolutePath(), "tsc")));
			} else if (src == loadSettingsAction) {
				File f = chooseFile(false, Language.translate("Settings files (*.tsc)", true), new String[] { "tsc" });
				if (f != null)
					loadSettings(f);
			} else if (src == saveChartAction) {
				if (getChart() == null) {
					showInLabel(Language.translate("Generate a chart first", true), ErrorHandler.WARNING);
					return;
				}
				File f = chooseFile(true, Language.translate("Charts (*.svg, *.png, *.jpg)", true), new String[] { "svg", "png", "jpg", "jpeg" });
				if (f == null) return;
				// A name without a dot is saved as SVG: chart becomes chart.svg.
				if (f.getName().indexOf('.') < 0)
					f = new File(f.getAbsolutePath() + ".svg");
				RasterSave.RasterSaveOptions rso = null;
				// Raster output asks for a size first, and a null from the size dialog cancels the
				// save.
				if (!f.getName().toLowerCase().endsWith(".svg")) {
					rso = new ImageSizeDialog(tscFrame, getChart()).getOptions();
					if (rso == null) return;
				}
				saveChart(f, rso);
			} else if (src == exitAppAction) {
				// Quits at once with status 0, without going through exit() and its exitStatus.
				System.exit(0);
			} else if (src == generateAction) {
				generate();
			} else if (src == zoomInAction) {
				viewPanel.zoomIn();
			} else if (src == zoomOutAction) {
				viewPanel.zoomOut();
			} else if (src == zoomFitAction) {
				viewPanel.scrollPane.fit();
			} else if (src == zoom100Action) {
				viewPanel.scrollPane.resetTransform();
			} else if (src == dataEditorAction) {
				// The editor is made once and shown again on later clicks.
				if (dataEditor == null)
					dataEditor = new DataEditor(db, this);
				dataEditor.setVisible(true);
			} else if (src == searchAction) {
				// Each click opens a new search window over the shared settings.
				new SearchFrame(settings).setVisible(true);
			} else if (src == mapAction) {
				MapInformation rootMap = null;
				// The first map with no parentName is taken as the root map; its image is read to
				// size the map window, which is given the generate action.
				for (Iterator iter = db.getMapIterator(); iter.hasNext() && rootMap == null; ) {
					MapInformation mi = (MapInformation) iter.next();
					if (mi.parentName == null)
						rootMap = mi;
				}
				java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(new File(rootMap.imageName));
				MapFrame mf = new MapFrame(im.getWidth(), im.getHeight(), db, rootMap.mapName);
				mf.setMapGenerateAction(generateAction);
				mf.setVisible(true);
			} else if (src == crossplotAction) {
				new CrossplotFrame(this).setVisible(true);
			} else if (src == ageDepthAction) {
				new AgeDepthFrame(db.rootColumn).setVisible(true);
			} else if (src == patternAction) {
				new PatternViewer(db.patMan).setVisible(true);
			} else if (src == websiteAction) {
				new WebsiteInfoDialog(tscFrame).setVisible(true);
			}
		} catch (Exception ex) {
			ErrorHandler.showError(ex, null, "Error", ErrorHandler.ERROR);
		}
	}
}
