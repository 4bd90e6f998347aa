package gui.transect;

import datastore.Coloring;
import datastore.Datastore;
import datastore.TransectColumn;

import gui.ActionDialog;
import gui.ErrorHandler;
import gui.ExtensionFileFilter;
import gui.ModifyTextField;
import gui.RichText;
import gui.StringWrappingInfo;
import gui.TSCColumnPreview;
import gui.TSCFont;
import gui.TSCreator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.parser.AWTTransformProducer;
import org.apache.batik.parser.DefaultPointsHandler;
import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.apache.batik.parser.TransformListParser;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.svg.SVGDocument;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import util.FileUtils;
import util.Point;
import util.Util;

/**
 * This dialog reads a transect template SVG (polygons, labels, style lines, a clipping rectangle
 * and age settings) and builds a TransectColumn from it, with options for point merging, grids and
 * text size.
 */
public class TemplateLoader extends JDialog implements ActionListener
{
	private JButton bCancel;
	private JPanel buttons;
	private ModifyTextField tMergDist;
	private JLabel jLabel4;
	private JButton bSave;
	private ModifyTextField tTitle;
	private JButton generatePreview;
	private JPanel previewOptions;
	private TSCColumnPreview previewSVGPanel;
	private JPanel previewPanel;
	private ModifyTextField tAgeSpacing;
	private JCheckBox cbSnapXGrid;
	private ModifyTextField tWidth;
	private JLabel jLabel7;
	private JEditorPane lNotes;
	private ModifyTextField tXSpacing;
	private JCheckBox cbSnapAgeGrid;
	private ModifyTextField tBaseAge;
	private ModifyTextField tTopAge;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JButton bAddCol;
	private JPanel options;
	private JLabel jLabel5;
	private JLabel tNumPolys = null;
	private JLabel jLabel6;
	
	protected DOMImplementation impl;
	protected SVGDocument doc;
	protected SVGGraphics2D g;
	protected TransectColumn transCol = new TransectColumn("Transect");
	/**
	 * Gates Save and Add Column; it is recomputed on each apply.
	 */
	protected boolean isColValid = false;
	protected Datastore db;

	// Options
	protected double topAge = 0.0;
	protected double baseAge = 100.0;
	protected double mergeDistance = 4.0;
	protected double gridX = 5.0;
	protected double gridY = 0.2;
	protected boolean useXGrid = true;
	private JScrollPane jScrollPane1;
	private JEditorPane popupEditor;
	private ButtonGroup textSizeRadioGroup;
	private JRadioButton radioKeepBoth;
	private JRadioButton radioKeepOnlyY;
	private JRadioButton radioKeepFonts;
	private JLabel jLabel8;
	protected boolean useAgeGrid = true;

	/**
	 * NaN marks that no clipping rectangle has been seen; parseTransectSVG checks it after
	 * parsing. The other three values are always set together with clipSX.
	 */
	protected double clipSX = Double.NaN, clipSY, clipEX, clipEY;
	private JLabel popupWarning;
	private JScrollPane jScrollPane2;

	// Lists from SVG parser
	// these are Points, as parsed
	protected Vector parsedPointsSVG = new Vector();
	// these are the same points, merged (with duplicates combined)
	protected Vector mergedPointsSVG = new Vector();
	// point maps
	protected Map pointsParsedToMerged = new HashMap(); // HashMap<Point, Point>
	/**
	 * After applyGrid, several merged points may map to the same column point.
	 */
	protected Map pointsMergedtoCol = new HashMap(); // HashMap<Point, Point>

	protected Vector polygonsSVG = new Vector(); // <Polygon>
	protected Vector textSVG = new Vector(); // <Text>
	protected Vector labelsSVG = new Vector(); // <Text>
	protected Vector styleLines = new Vector(); // <Line>

	
	/**
	 * Data about a polygon found during SVG parsing, and not yet adjusted to
	 * match the transect's context.
	 * @see TransectColumn.Polygon
	 */
	protected class TemplatePolygon extends TransectColumn.Polygon
	{
		public Vector pointsSVG = new Vector(); // <Point>

		public TemplatePolygon()
		{
			// TransectColumn.Polygon is an inner class of TransectColumn, so its constructor needs
			// an enclosing instance. This qualified super call binds it to transCol.
			TemplateLoader.this.transCol.super();
		}
	}
	
	
	/**
	 * Data about a text label found, during SVG parsing, and not yet adjusted
	 * to match the transect's context.
	 * @see TransectColumn.TextLabel
	 */
	protected class TemplateText extends TransectColumn.TextLabel
	{
		public Point pointSVG = null;
		public String rawText = null;
		public double widthFactor = 1.0;
		public double ageFactor = 1.0;

		public TemplateText()
		{
			// As in TemplatePolygon, transCol becomes the enclosing instance of the label.
			TemplateLoader.this.transCol.super();
		}
	}
	
	/**
	 * The polygons whose popup the editor is showing. They are set by previewPopupActivated and
	 * written when the editor loses focus.
	 */
	protected TransectColumn.Polygon popupEditingPoly = null;
	protected TemplatePolygon popupEditingPolySVG = null;

	
	/** Create a new template loader to start a new template from scratch */
	public TemplateLoader(JFrame frame)
	{
		super(frame);
		// A blank graphics context is still needed so that text can be measured.
		initGUI();
		
		// Initialize a blank SVG file
		initializeGraphicsContext(null);
	}
	
	/**
	 * Open an existing SVG file to pull out info and make a new transect column.
	 * 
	 * @see #initializeGraphicsContext(String)
	 * @see #initGUI()
	 */
	public TemplateLoader(JFrame frame, String filename, Datastore db)
	{
		super(frame);
		// The graphics context comes before parsing because label sizes are later measured with g.
		this.db = db;

		// simple graphics calls to load/create the DOM
		initializeGraphicsContext(filename);
		
		ActionDialog ad = new ActionDialog("Loading Transect Template SVG...");
		try {
			// Parse the SVG file
			ad.setVisible(true);
			parseTransectSVG(filename);
			ad.setVisible(false);

			// initGUI runs after parsing so that the fields start with the ages found in the
			// template.
			initGUI();
			setTitle("Transect Template Loader - " + filename);
			// Nothing is built until Apply runs once. The programmatic click below fills transCol
			// from the parsed data.
			setVisible(true);
			
			// click "generate preview" to fill in the rest of the data
			// e.g. everything related to options 
			generatePreview.doClick();
			
		} catch (Exception e) {
			// Any failure, including a missing age or clipping rectangle, closes the progress
			// dialog and disposes this dialog.
			ad.setVisible(false);
			ErrorHandler.showError(e, null, "Error loading file!", 64);
			dispose();
		}
	}

	/*
	 * Use Batik to initialize an SVGGraphics2D object for handling SVG files.
	 * If filename is null, it creates a blank document, else, it reads filename into the document.
	 */
	protected final void initializeGraphicsContext(String filename)
	{
		if (filename == null) {
			impl = SVGDOMImplementation.getDOMImplementation();
			doc = (SVGDocument) impl.createDocument("http://www.w3.org/2000/svg",
						"svg", null);
			g = new SVGGraphics2D(doc);
		} else {
			try {
				// This DOM only backs g; parseTransectSVG reads the template content separately.
				SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(
							XMLResourceDescriptor.getXMLParserClassName());
				
				doc = factory.createSVGDocument(
							FileUtils.getURLExternOnly(filename).toString());
				g = new SVGGraphics2D(doc);
			} catch (java.io.IOException e) {
				System.out.println("Can't build SVG Doc from actual template, using default.");
				// An unreadable file falls back to a blank document. Only IOException is handled
				// here.
				initializeGraphicsContext(null);
			}
		}
	}

	/** Initialize the proper layout, with the options and preview panel */
	private void initGUI()
	{
		try {
			options = new JPanel();
			GridBagLayout optionsLayout = new GridBagLayout();
			getContentPane().add(options, BorderLayout.WEST);
			options.setBorder(BorderFactory.createTitledBorder("Options"));
			optionsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 1.0};
			optionsLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 20, 7, 62,
						7, 20, 7, 20, 7, 20, 7, 20, -1, 7, 20, 7, 7, 20, 7};
			optionsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0,
						0.0, 1.0};
			optionsLayout.columnWidths = new int[] {88, 7, 39, 7, 23, 7};
			options.setLayout(optionsLayout);
			options.setPreferredSize(new Dimension(460, 370));
			{
				jLabel1 = new JLabel();
				options.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				jLabel1.setText("Top Age:");
			}
			{
				jLabel2 = new JLabel();
				options.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				jLabel2.setText("Base Age:");
			}
			{
				jLabel3 = new JLabel();
				options.add(jLabel3, new GridBagConstraints(0, 4, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				jLabel3.setText("Title:");
			}
			{
				tTitle = new ModifyTextField(true,false);
				options.add(tTitle, new GridBagConstraints(2, 4, 4, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				tTitle.setText(transCol.getName());
				tTitle.addActionListener(this);
			}
			{
				jLabel4 = new JLabel();
				options.add(jLabel4, new GridBagConstraints(0, 8, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				jLabel4.setText("point merge distance:");
			}
			{
				jLabel5 = new JLabel();
				options.add(jLabel5, new GridBagConstraints(4, 8, 2, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
										0), 0, 0));
				jLabel5.setText("<html>If two points are less than this distance apart"
							+ " in the original SVG file, they are assumed to be the same point.</html>");
			}
			{
				jLabel6 = new JLabel();
				options.add(jLabel6, new GridBagConstraints(0, 21, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				jLabel6.setText("# of polygons found:");
			}
			{
				tNumPolys = new JLabel();
				options.add(tNumPolys, new GridBagConstraints(2, 21, 1, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
										0), 0, 0));
				// Shows 0 until Apply fills the column.
				tNumPolys.setText(transCol.polygons.size() + "");
			}
			{
				tMergDist = new ModifyTextField(true,false);
				options.add(tMergDist, new GridBagConstraints(2, 8, 1, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				tMergDist.setText(mergeDistance + "");
				tMergDist.addActionListener(this);
			}
			{
				tTopAge = new ModifyTextField(true,false);
				options.add(tTopAge, new GridBagConstraints(2, 0, 3, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				tTopAge.setText(topAge + "");
				tTopAge.addActionListener(this);
			}
			{
				tBaseAge = new ModifyTextField(true,false);
				options.add(tBaseAge, new GridBagConstraints(2, 2, 3, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				tBaseAge.setText(baseAge + "");
				tBaseAge.addActionListener(this);
			}
			{
				cbSnapXGrid = new JCheckBox();
				options.add(cbSnapXGrid, new GridBagConstraints(0, 10, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				cbSnapXGrid.setText("Snap X to grid:");
				cbSnapXGrid.setSelected(useXGrid);
				cbSnapXGrid.addActionListener(this);
			}
			{
				cbSnapAgeGrid = new JCheckBox();
				options.add(cbSnapAgeGrid, new GridBagConstraints(0, 12, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));
				cbSnapAgeGrid.setSelected(useAgeGrid);
				cbSnapAgeGrid.setText("Snap Ages to grid:");
				cbSnapAgeGrid.addActionListener(this);
			}
			{
				tXSpacing = new ModifyTextField(true,false);
				options.add(tXSpacing, new GridBagConstraints(2, 10, 3, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				tXSpacing.setText(gridX + "");
				tXSpacing.setEnabled(useXGrid);
				tXSpacing.addActionListener(this);
			}
			{
				tAgeSpacing = new ModifyTextField(true,false);
				options.add(tAgeSpacing, new GridBagConstraints(2, 12, 3, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				tAgeSpacing.setText(gridY + "");
				tAgeSpacing.setEnabled(useAgeGrid);
				tAgeSpacing.addActionListener(this);
			}
			{
				generatePreview = new JButton();
				options.add(generatePreview, new GridBagConstraints(5, 21, 1,
							1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				options.add(getJScrollPane2(), new GridBagConstraints(0, 23, 6, 1, 0.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				generatePreview.setText("Apply Changes");
				generatePreview.addActionListener(this);
			}
			{
				jLabel7 = new JLabel();
				options.add(jLabel7, new GridBagConstraints(0, 6, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				jLabel7.setText("Column Width:");
			}
			{
				tWidth = new ModifyTextField(true,false);
				options.add(tWidth, new GridBagConstraints(2, 6, 3, 1, 0.0,
							0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				tWidth.setText(transCol.getMyWidth() + "");
				tWidth.addActionListener(this);
			}
			{
				jLabel8 = new JLabel();
				options.add(jLabel8, new GridBagConstraints(0, 14, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				jLabel8.setText("Text Labels:");
			}
			{
				radioKeepFonts = new JRadioButton();
				options.add(radioKeepFonts, new GridBagConstraints(2, 14, 4, 1,
							0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				radioKeepFonts.setText("Keep original font size");
				getTextSizeRadioGroup().add(radioKeepFonts);
				radioKeepFonts.addActionListener(this);
			}
			{
				radioKeepOnlyY = new JRadioButton();
				options.add(radioKeepOnlyY, new GridBagConstraints(2, 16, 4, 1,
							0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				radioKeepOnlyY.setText("Preserve vertical size only");
				getTextSizeRadioGroup().add(radioKeepOnlyY);
				radioKeepOnlyY.addActionListener(this);
			}
			{
				radioKeepBoth = new JRadioButton();
				options.add(radioKeepBoth, new GridBagConstraints(2, 19, 4, 1,
							0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				radioKeepBoth.setText("Preserve both vertical and horizontal size");
				getTextSizeRadioGroup().add(radioKeepBoth);
				// Keeping both sizes is the default text sizing.
				radioKeepBoth.setSelected(true);
				radioKeepBoth.addActionListener(this);
			}
			{
				buttons = new JPanel();
				GridBagLayout buttonsLayout = new GridBagLayout();
				getContentPane().add(buttons, BorderLayout.SOUTH);
				buttonsLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
				buttonsLayout.rowHeights = new int[] {7, 7, 7};
				buttonsLayout.columnWeights = new double[] {1.0, 0.0, 0.0,
							0.0, 0.0, 0.0, 0.0};
				buttonsLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7, 7};
				buttons.setLayout(buttonsLayout);
				{
					bCancel = new JButton();
					buttons.add(bCancel, new GridBagConstraints(1, 1, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
					bCancel.setText("Cancel");
					bCancel.addActionListener(this);
				}
				{
					bAddCol = new JButton();
					buttons.add(bAddCol, new GridBagConstraints(5, 1, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
					bAddCol.setText("Add Column");
					// Both buttons start disabled until a preview finds a valid column.
					bAddCol.setEnabled(isColValid);
					bAddCol.addActionListener(this);
				}
				{
					bSave = new JButton();
					buttons.add(bSave, new GridBagConstraints(3, 1, 1, 1, 0.0,
								0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
					bSave.setText("Save as Datafile...");
					bSave.setEnabled(isColValid);
					bSave.addActionListener(this);
				}
			}
			{
				previewPanel = new JPanel();
				BorderLayout previewPanelLayout = new BorderLayout();
				previewPanel.setLayout(previewPanelLayout);
				getContentPane().add(previewPanel, BorderLayout.CENTER);
				previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
				{
					previewSVGPanel = new TSCColumnPreview(transCol,
						new TransectLoaderSVGUserAgent (this));
					previewPanel.add(previewSVGPanel, BorderLayout.CENTER);
					previewSVGPanel.setRecenterOnRedraw(true);
				}
				{
					previewOptions = new JPanel();
					BorderLayout previewOptionsLayout = new BorderLayout();
					previewOptions.setLayout(previewOptionsLayout);
					previewPanel.add(previewOptions, BorderLayout.SOUTH);
					previewOptions.setBorder(BorderFactory.createTitledBorder("Popup"));
					previewOptions.setPreferredSize(new Dimension(320, 116));
					previewOptions.add(getJScrollPane1(), BorderLayout.CENTER);
					previewOptions.add(getPopupWarning(), BorderLayout.SOUTH);
				}
			}
			setSize(760, 760);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	
	/** Reads the dialog's fields and sets all options */
	public void readDialog()
	{
		// The current value is the fallback for text that does not parse.
		topAge = Util.parseDoubleLax(tTopAge.getText(), topAge);
		baseAge = Util.parseDoubleLax(tBaseAge.getText(), baseAge);
		// Reversed ages are swapped rather than rejected. The fields are rewritten so they show
		// the values actually used.
		if (topAge > baseAge) { // swap
			double temp = topAge;
			topAge = baseAge;
			baseAge = temp;
		}
		tTopAge.setText(topAge + "");
		tBaseAge.setText(baseAge + "");

		String title = tTitle.getText().trim();
		if (title.length() == 0) {
			title = "Transect";
		}
		transCol.setName(title);
		// Width, merge distance and grid spacings are taken as absolute values, so a negative
		// entry acts as its positive.
		double width = Math.abs(Util.parseDoubleLax(tWidth.getText(), transCol
							.getMyWidth()));
		transCol.setWidth(width);
		tWidth.setText(width + "");

		mergeDistance = Math.abs(Util.parseDoubleLax(tMergDist.getText(),
					mergeDistance));
		tMergDist.setText(mergeDistance + "");
		
		gridX = Math.abs(Util.parseDoubleLax(tXSpacing.getText(), gridX));
		tXSpacing.setText(gridX + "");
		gridY = Math.abs(Util.parseDoubleLax(tAgeSpacing.getText(), gridY));
		tAgeSpacing.setText(gridY + "");
	}

	/** General event handler function */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == bCancel) {
			setVisible(false);
			dispose();
		} else if (ae.getSource() == cbSnapXGrid) {
			useXGrid = cbSnapXGrid.isSelected();
			tXSpacing.setEnabled(useXGrid);
			generatePreview.setEnabled(true);
		} else if (ae.getSource() == cbSnapAgeGrid) {
			useAgeGrid = cbSnapAgeGrid.isSelected();
			tAgeSpacing.setEnabled(useAgeGrid);
			generatePreview.setEnabled(true);
		} else if (ae.getSource() == generatePreview) {
			// Apply stays disabled until an option, checkbox, radio button or text field changes
			// again.
			generatePreview.setEnabled(false);

			// Options are read first, since the build uses the ages, merge distance and grid
			// settings.
			readDialog();
			// Fill transect column
			fillTransectCol();
			
			// Set options in preview
			previewSVGPanel.settings.topAge = topAge;
			previewSVGPanel.settings.baseAge = baseAge;
			previewSVGPanel.settings.doPopups = true;
			
			// Check validity
			isColValid = transCol.isValid();
			// Save and Add Column stay disabled while the column has errors, and their handlers
			// test isColValid again.
			bAddCol.setEnabled(isColValid);
			bSave.setEnabled(isColValid);

			// Redraw with changes
			transCol.setDrawErrors(true);
			// Error colours and popup ids show only in the preview; they are turned off before the
			// column goes to the datastore.
			transCol.drawPopupIDs = true;
			previewSVGPanel.draw();
			// The first draw centres the view. Later applies keep the current position unless the
			// width changes.
			previewSVGPanel.setRecenterOnRedraw(false);
		} else if (ae.getSource() == bSave && isColValid) {
			JFileChooser chooser = new JFileChooser();
            ExtensionFileFilter eff = new ExtensionFileFilter();
            eff.setDescription("TSCreator datafiles (*.txt)");
            eff.addExtension("txt", true);
            chooser.setFileFilter(eff);
			
            if (TSCreator.fileChooserPath != null) {
				chooser.setCurrentDirectory(TSCreator.fileChooserPath);
			}
		    int returnVal = chooser.showSaveDialog(this);
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
		    	ActionDialog ad = new ActionDialog("Saving Transect...");
				
		    	try {
					ad.setVisible(true);
					String absolutePath = FileUtils.appendExtension(
												chooser.getSelectedFile().getAbsolutePath(), "txt");
					// The chosen directory is kept for the next file chooser.
					TSCreator.fileChooserPath = chooser.getCurrentDirectory();
					BufferedWriter bw = new BufferedWriter(new FileWriter(absolutePath));
					try {
						db.writeHeader(bw);
						transCol.write(bw);
					} finally {
						bw.close();
					}
				} catch (IOException e) {
					ErrorHandler.showError(e, null, "Error", ErrorHandler.ERROR);
				}
				ad.setVisible(false);
		    }
		} else if (ae.getSource() == bAddCol && isColValid) {
			// Set a final verification that all is well
			transCol.setDrawErrors(false);
			transCol.drawPopupIDs = false;
		
			// Add column to datastore and close window
			db.addColumn(transCol);
			setVisible(false);
			dispose();
		} else if (ae.getSource() instanceof ModifyTextField) {
			generatePreview.setEnabled(true);
			// A width change moves the column edges, so the next draw recentres.
			if (ae.getSource() == tWidth) {
				// Width changes need to re-center the display
				previewSVGPanel.setRecenterOnRedraw(true);
			}
		} else if (ae.getSource() instanceof JRadioButton) {
			generatePreview.setEnabled(true);
		}
	}

	/**
	 * Callback from the GUI to tell us that the popup for a certain polygon was
	 * activated.
	 */
	public void previewPopupActivated(int id)
	{
		// A negative id, or an id with no match, clears the selection.
		TransectColumn.Polygon poly = null; // polygon to be edited
		
		// Find corresponding Polygon, when id >= 0
		if (id >= 0) {
			Iterator iter = transCol.polygons.iterator();
			while (iter.hasNext()) {
				poly = (TransectColumn.Polygon) iter.next();
				if (poly.id == id) {
					break;
				} else {
					// The reset on a mismatch leaves poly null after the loop when no polygon has
					// the id.
					poly = null;
				}
			}
		}
		popupEditingPoly = poly;
		
		
		// Also find the corresponding SVG Polygon
		TemplatePolygon polySVG = null;
		if (id >= 0) {
			Iterator iter = polygonsSVG.iterator();
			while (iter.hasNext()) {
				polySVG = (TemplatePolygon) iter.next();
				if (polySVG.id == id) {
					break;
				} else {
					polySVG = null;
				}
			}
		}
		popupEditingPolySVG = polySVG;

		// Editor is null until the popup panel has been created
		if (popupEditor == null) {
			// This can be called before getPopupEditor has built the editor; the selection is
			// stored anyway.
			return;
		}
		
		// Load text into editor
		if (popupEditingPoly == null || popupEditingPolySVG == null) {
			// Editing needs both the column polygon and its template polygon, because losing focus
			// writes the text into both.
			popupEditor.setEnabled(false);
			popupEditor.setText("");
		} else {
			popupEditor.setEnabled(true);
			popupEditor.setContentType("text/plain");
			popupEditor.setText(popupEditingPoly.popup);
		}
	}

	/** Parse input file, and store it in intermediate data-structures. */
	public final void parseTransectSVG(String filename) throws Exception
	{
		// Initialize dirty data
		topAge = Double.NaN;
		// The ages start as NaN so that a template without "Top Age:" or "Base Age:" text is
		// reported after parsing instead of keeping the defaults.
		baseAge = Double.NaN;

		// Set the parser's content handler
		XMLReader reader = XMLReaderFactory.createXMLReader();
		TransectHandler handler = new TransectHandler();
		reader.setContentHandler(handler);
		// Every external entity, including a DTD, resolves to empty input, so the parser reads
		// only the file itself.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId,
						String systemId) throws SAXException, IOException
			{
				// no DTD / ignore all external entities
				return new InputSource(new StringReader(""));
			}
		});

		// Parse!
		reader.parse(new InputSource(FileUtils.getInputStream(filename, false)));

		// Parse text
		parseTextLabels();
		
		// Check for errors
		if (Double.isNaN(topAge)) {
			throw new Exception("Top age not found or is invalid.");
		}
		if (Double.isNaN(baseAge)) {
			throw new Exception("Base age not found or is invalid.");
		}
		if (topAge > baseAge) {
			throw new Exception("Top Age ("+topAge+") is bigger than base age ("+baseAge+").");
		}
		if (Double.isNaN(clipSX)) {
			throw new Exception("Red clipping rectangle not found.");
		}
	}

	/**
	 * Merges SVG points that are close together and stores in a new array.
	 * Also adds the new points to the parsedPointsSVG => mergedPointsSVG maps.
	 */
	protected void doPointMerging()
	{
		// Merge points in source transect col (parsedPointsSVG) to
		// mergedPointsSVG (using a max distance of mergeDistance)
		mergedPointsSVG.clear();
		
		// Each parsed point joins the first merged point within mergeDistance, and that point
		// moves to the mean of the two, so the result depends on point order. With distance 4, the
		// points (0,0), (2,0) and (3,0) become one point: (0,0), then (1,0), then (2,0).
		Iterator pointsIter = parsedPointsSVG.iterator();
		while (pointsIter.hasNext()) {
			Point pParse = (Point) pointsIter.next();
			
			Point pMerge = null;
			Iterator iter = mergedPointsSVG.iterator();
			while (iter.hasNext()) {
				Point p = (Point) iter.next();
				if (p.distance(pParse) <= mergeDistance) {
					// take floating mean of points
					p.x = (p.x + pParse.x)/2.0;
					p.y = (p.y + pParse.y)/2.0;
					pMerge = p;
					break;
				}
			}
			
			// Edge snapping happens only when a merged point is created. Boundary points then land
			// exactly on the clipping rectangle and map to the column edges and to the top or base
			// age.
			if (pMerge == null) {
				// New point
				// snap coordinates if close to an edge of the red clipping rectangle
				double x = pParse.x;
				double y = pParse.y;
				if (Math.abs(x - clipSX) <= mergeDistance)
					x = clipSX;
				if (Math.abs(x - clipEX) <= mergeDistance)
					x = clipEX;
				if (Math.abs(y - clipSY) <= mergeDistance)
					y = clipSY;
				if (Math.abs(y - clipEY) <= mergeDistance)
					y = clipEY;
				pMerge = new Point(x, y);
				mergedPointsSVG.add(pMerge);
			}
			
			pointsParsedToMerged.put(pParse, pMerge);
		}
	}
	
	/**
	 * Transforms the SVG polygons into real polygons stored in the loading
	 * transCol.<br>
	 * This has two phases: merge the points, then create the actual poly objects.
	 * These have to be done every time a merge point is changed (e.g. grid
	 * changes point, or increasing merge distance).
	 * @see #doPointMerging()
	 */
	protected void fillTransectCol() 
	{
		// Clear transCol
		transCol.points.clear();
		transCol.lines.clear();
		transCol.polygons.clear();

		// Fill transCol.points from mergedPointsSVG
		doPointMerging();
		// Order matters. Merging fills mergedPointsSVG, toColCoords maps those points into
		// transCol.points, and applyGrid rounds the column points and may fold several into one
		// while updating pointsMergedtoCol.
		toColCoords();
		applyGrid();

		// Fill transCol.polygons
		boolean polyStarted = false;
		Iterator polyIter = polygonsSVG.iterator();
		while (polyIter.hasNext()) {
			// get one polygon from SVG file
			TemplatePolygon polySVG = (TemplatePolygon) polyIter.next();
			
			// make a matching, but blank transCol Polygon
			TransectColumn.Polygon poly = transCol.new Polygon(polySVG);
			polyStarted = false;
			Iterator pointsIter = polySVG.pointsSVG.iterator();
			while (pointsIter.hasNext()) {
				Point pSVG = (Point) pointsIter.next();
				// There are two lookups: parsed point to merged point, then merged point to column
				// point. A missing entry skips only that point.
				Point mergedP = (Point) pointsParsedToMerged.get(pSVG);
				if (mergedP == null) {
					System.out.println("This error shouldn't happen: " +
						"Can't find merged point corresponding to parsed point!");
					continue;
				}
				Point p = (Point) pointsMergedtoCol.get(mergedP);
				if (p == null) {
					System.out.println("This error shouldn't happen: " +
						"Can't find transCol.point corresponding to merged point!");
					continue;
				}
				if (polyStarted) {
					poly.genLineTo(p, null);
				} else {
					poly.genStart(p);
					polyStarted = true;
				}
			}
			poly.genClose(null);
			// A polygon left with fewer than three lines after merging and gridding has collapsed
			// and is not added.
			if (poly.lines.size() >= 3) {
				transCol.polygons.add(poly);
			}
		}
	
		// apply line styles, based on parsed information
		applyStyleLines();
		// tNumPolys is created by initGUI; this check lets the method run before the dialog is
		// built.
		if (tNumPolys!=null)
		  tNumPolys.setText (transCol.polygons.size()+"");
		
		// fill the text labels
		fillColTextLabels();
		transCol.updateMinMaxAges();
	}

	/**
	 * Goes through the SVG text labels. Those inside the clipping rectangle
	 * become labels; the others are checked for "key: value" settings such as
	 * the top and base age.
	 */
	protected void parseTextLabels()
	{
		// This runs once after parsing, when the clipping rectangle is known.
		labelsSVG.clear();
		
		Iterator textIter = textSVG.iterator();
		while (textIter.hasNext()) {
			// Text inside the clipping rectangle, edges included, becomes a column label. Text
			// outside it may carry "key: value" settings.
			TemplateText text = (TemplateText) textIter.next();
			
			// check if text is inside defined clipping area
			if (text.pointSVG != null
						&& text.pointSVG.getX() >= clipSX
						&& text.pointSVG.getX() <= clipEX
						&& text.pointSVG.getY() >= clipSY
						&& text.pointSVG.getY() <= clipEY) {
				labelsSVG.add(text);
				continue;
			}
			
			// text is outside (or point can't be found)
			// check for specially handled labels
			int colon = text.rawText.indexOf(':');
			// A key of at least one character before the colon and at least one character after it
			// are required, so "Top Age:" with no value is skipped. The key is compared untrimmed
			// and ignoring case.
			if (colon < 1 || colon > text.rawText.length()-2) {
				// no easy key => value pair
				continue;
			}
			
			String key = text.rawText.substring(0, colon);
			String value = text.rawText.substring(colon+1);
			// An unparsable value leaves the age as NaN, which parseTransectSVG then reports.
			if (key.equalsIgnoreCase("Top Age")) {
				topAge = Util.parseDouble(value, Double.NaN);
				value = topAge + "";
			} else if (key.equalsIgnoreCase("Base Age")) {
				baseAge = Util.parseDouble(value, Double.NaN);
				value = baseAge + "";
			}
		
			// Debugging output
			System.out.println("Found: " + key + " => " + value);
		}
	}
	
	/**
	 * Like the other fill functions, this fills the normal labels (inside the
	 * red rectangle).
	 */
	protected void fillColTextLabels()
	{
		transCol.textLabels.clear();
		Iterator textIter = labelsSVG.iterator();
		while (textIter.hasNext()) {
			TemplateText text = (TemplateText) textIter.next();
			
			// Handle a popup
			if (text.rawText.startsWith("popup:")) {
				// Match a polygon, and store the proper associated popup
				String popup = text.rawText.substring(6).trim();
				
				// Search a polygon, and associate the popup
				text.point = new Point(text.pointSVG);
				toColCoords(text.point);
				// A popup attaches to the column polygon containing its position, so the polygons
				// must already be built. Only the first popup found for a polygon is kept, and a
				// popup with no polygon is dropped.
				TransectColumn.Polygon poly = transCol.getPolygonForPoint(new Point(text.point));
				if (poly == null) {
					System.out.println("Unknown polygon for popup: "+popup);
					continue;
				}
				if (poly.popup == null) { // Only use first popup
					poly.popup = popup;
				}
				continue;
			}
			
			
			text.point = new Point(text.pointSVG);
			toColCoords(text.point);
			
			text.text = new RichText(text.rawText, transCol.fileInfo);
			
			// determine text dimensions, and the fraction they take up
			StringWrappingInfo swi = new StringWrappingInfo(g, text.text,
						text.font, 1);
			// The label keeps its own line breaks, so the measured size matches the template text.
			swi.useOriginalLineBreaks();
			double clipWidth = clipEX - clipSX;
			double clipHeight = clipEY - clipSY;
			double ageRange = baseAge - topAge;

			// figure out the width
			if (radioKeepBoth.isSelected()) {
				double textWidth = swi.getWidth();
				// widthFrac is the label's share of the clip width: a text 50 wide in a rectangle
				// 200 wide gives 0.25. Zero asks for the default width.
				text.widthFrac = textWidth/clipWidth;
			} else {
				text.widthFrac = 0; // use default
			}
			
			// figure out the age spread
			if (radioKeepBoth.isSelected() || radioKeepOnlyY.isSelected()) {
				double textHeight = swi.getHeight();
				// ageSpread is the text height converted to ages: text 12 high in a rectangle 600
				// high over an age range of 100 gives 2. It is zero when the original font size is
				// kept.
				text.ageSpread = (textHeight / clipHeight)*ageRange;
			} else {
				text.ageSpread = 0;
			}
			
			// scale by the text's own transform
			text.ageSpread *= text.ageFactor;
			// The factors come from the text's own transform, so text scaled by 2 in the template
			// comes out twice as large.
			text.widthFrac *= text.widthFactor;
			
			transCol.textLabels.add(text);
		}
	}
	
	/**
	 * Applies the style lines found in the original template file to the
	 * transect column (well, the lines therein).
	 */
	protected void applyStyleLines ()
	{
		Iterator styleIter = styleLines.iterator();
		while (styleIter.hasNext()) {
			TransectColumn.Line style = (TransectColumn.Line) styleIter.next();
			
			// make a duplicate
			Point startPt = new Point(style.a);
			Point endPt = new Point(style.b);
			// Style lines stay in SVG coordinates and are copied before mapping, so each apply
			// maps them again under the current ages and width.
			toColCoords(startPt);
			toColCoords(endPt);
			TransectColumn.Line styleColCoord =
						transCol.new Line(startPt, endPt);
			
			// apply style to all listed lines
			Iterator lineIter = transCol.lines.iterator();
			while (lineIter.hasNext()) {
				TransectColumn.Line line =
							(TransectColumn.Line) lineIter.next();

				// apply style if the style line crosses this line
				if (line.intersects(styleColCoord)) {
					// Every column line that the style line crosses takes its style. When several
					// style lines cross the same line, the last one in styleLines wins.
					line.setStyle(style);
				}
			}
		}
	}
	
	/**
	 * Add and store an SVG point from the parser. These are points from the
	 * raw data, before any changes are made in the actual transect data (adding
	 * to this.polygonsSVG, etc).
	 */
	protected Point getParsePoint(double x, double y)
	{
		Point p = new Point(x, y);
		
		// Every polygon point passes through here so that doPointMerging sees it. Style line ends
		// never do, so they take no part in merging.
		parsedPointsSVG.add(p);
		
		return p;
	}
	
	/**
	 * Transforms a set of points from SVG coordinates to age/width.
	 *
	 * Make sure to merge parse points before running.
	 */
	protected void toColCoords()
	{
		double transWidth = transCol.xHigh - transCol.xLow;
		double clipWidth = clipEX - clipSX;
		double clipHeight = clipEY - clipSY;
		double ageRange = baseAge - topAge;
		
		// transform merged points with the rectangle
		Iterator iter = mergedPointsSVG.iterator();
		while (iter.hasNext()) {
			Point pSVG = (Point) iter.next();
			// This is a linear map from the clipping rectangle to the column. With clip x
			// 100..300, xLow 0 and xHigh 100, x=200 gives 50. With clip y 50..550 and ages 0..100,
			// y=300 gives age 50.
			double x = ((pSVG.x - clipSX) / clipWidth) * transWidth + transCol.xLow;
			double y = ((pSVG.y - clipSY) / clipHeight) * ageRange + topAge;
			
			Point p = new Point(x, y);
			// Points are appended, so callers clear transCol.points first. pointsMergedtoCol
			// records each merged point's column point for building polygons.
			transCol.points.add(p);
			pointsMergedtoCol.put(pSVG, p);
		}

	}

	/** Transform a single point to column coordinates */
	public void toColCoords(Point p)
	{
		double transWidth = transCol.xHigh - transCol.xLow;
		double clipWidth = clipEX - clipSX;
		double clipHeight = clipEY - clipSY;
		double ageRange = baseAge - topAge;
		
		// This applies the same mapping as toColCoords(), in place on one point. It is used for
		// labels, popups and style lines.
		p.x = ((p.x - clipSX) / clipWidth) * transWidth + transCol.xLow;
		p.y = ((p.y - clipSY) / clipHeight) * ageRange + topAge;
	}
	
	/** Applies the age and x grids specified by the options */
	protected void applyGrid()
	{
		// Round to nearest grid point
		
		Iterator iter = transCol.points.iterator();
		while (iter.hasNext()) {
			Point p = (Point) iter.next();
			
			if (useXGrid) {
				double numGrids = p.x/gridX;
				// Values round half up to the nearest grid multiple. With gridY 0.2, age 10.13 is
				// 50.65 grid steps, which rounds to 51 and gives 10.2.
				double frac = numGrids - Math.floor(numGrids);
				if (frac < 0.5)
					numGrids = Math.floor(numGrids);
				else
					numGrids = Math.ceil(numGrids);
				p.x = numGrids * gridX;
				
				// For snap-grid, align edges to be perfect 0% or 100%
				if (p.x < transCol.xLow && p.x > transCol.xLow - gridX) {
					p.x = transCol.xLow;
				}
				if (p.x > transCol.xHigh && p.x < transCol.xHigh + gridX) {
					p.x = transCol.xHigh;
				}
			}
			
			if (useAgeGrid) {
				double numGrids = p.y/gridY;
				double frac = numGrids - Math.floor(numGrids);
				if (frac < 0.5)
					numGrids = Math.floor(numGrids);
				else
					numGrids = Math.ceil(numGrids);
				p.y = numGrids * gridY;
				
				// For snap-grid, align edges to be perfect 0% or 100%
				if (p.y < topAge && p.y > topAge - gridY) {
					// With topAge 0.3 and gridY 0.2, age 0.29 rounds to 0.2, which lies within one
					// step of the top, so it is set back to 0.3.
					p.y = topAge;
				}
				if (p.y > baseAge && p.y < baseAge + gridY) {
					p.y = baseAge;
				}
			}
		}
		
		// transCol.points may now have duplicates, some polys may be degenerate
		// one more merging pass
		for (int i = 0; i < transCol.points.size(); i++) {
			Point p = (Point) transCol.points.get(i);
			for (int j = i+1; j < transCol.points.size(); j++) {
				Point p2 = (Point) transCol.points.get(j);
				// Points closer than 0.001 (squared distance 1e-6) count as one. The later point
				// is removed, and every merged point mapped to it is redirected to the earlier
				// one, so the polygons share it.
				if (p.distanceSquared(p2) < 1e-06) {
					transCol.points.remove(j);
					replaceMapValue(pointsMergedtoCol, p2, p);
					// The removal shifts later entries down, so j steps back to test the element
					// that moved into slot j.
					j--;
				}
			}
		}
	}
	
	/** Replaces all values that match oldVal with newVal, among mapped values */
	public static void replaceMapValue(Map map, Object oldVal, Object newVal)
	{
		Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			Object value = map.get(key);
			if (value.equals(oldVal)) {
				// Changing the value of an existing key is not a structural change to the HashMap
				// used here, so iterating its keys while doing this does not throw.
				map.put(key, newVal);
			}
		}
	}
	
	/** The "handler" for parsing the SVG and DTD. Does the job of parsing */
	protected class TransectHandler implements ContentHandler
	{

		/** Store the contents of <text> until we find </text> */
		String tempText;
		boolean accumulateText = false;
		TemplateText accumText = null;
		/**
		 * This counts open <pattern> elements. While it is above zero, rect, polygon, polyline and
		 * path elements are skipped, since they only describe fill patterns.
		 */
		int ignore = 0; // ignore all input until this goes to zero
		/**
		 * Maps a pattern id to the pattern name it finally refers to.
		 */
		Map patternMap = new HashMap(); // Map<String,String>

		public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException
		{
			if (qName.equalsIgnoreCase("pattern")) {
				ignore++; // Ignore the contents of fill patterns
				
				// Record some information:
				// <pattern id="PAT12" xlink:href="#PAT16" ...>
				String href = attributes.getValue("xlink:href");
				if (href != null && href.length() > 0) {
					String actualPattern = null;
					// Both "#id" and "url(#id)" forms are accepted.
					actualPattern = href.replaceAll("^url\\(\\#", "");
					actualPattern = actualPattern.replaceAll("^\\#", "");
					actualPattern = actualPattern.replaceAll("\\)$", "");
					// now actualPattern is the plain text of the fill name
					
					String id = attributes.getValue("id");
					
					// Allow for double-mapping (e.g. id1 => [id2] => color)
					String mapped = null;
					// Chains already recorded are followed: if A is mapped to B, a pattern whose
					// href is "#A" maps to B.
					while ((mapped = (String) patternMap.get(actualPattern)) != null) {
						System.out.println("doubly mapped pattern: " + mapped);
						actualPattern = mapped;
					}
					
					System.out.println("Mapped pattern: " + id + " => \t" + actualPattern);
					if (id != null)
						patternMap.put(id, actualPattern);
					
					// This returns after ignore has been raised; endElement lowers it again.
					return;
				}
			} else if (qName.equalsIgnoreCase("rect")) {
				if (ignore > 0)
					return;
				AffineTransform at = getTransformFromAttribs(attributes);
				
				double x = Util.parseDouble(attributes.getValue("x"), 0);
				double y = Util.parseDouble(attributes.getValue("y"), 0);
				double width = Util.parseDouble(attributes.getValue("width"), Double.NaN);
				double height = Util.parseDouble(attributes.getValue("height"), Double.NaN);
				// p1 and p3 are opposite corners, each transformed.
				Point p1 = new Point(x, y);
				Point p3 = new Point(x+width, y+height);
				transformPoint(at, p1);
				transformPoint(at, p3);

				String pattern = getPatternFromAttribs(attributes);
				if (pattern != null) {
					// This is a polygon fill
					TemplatePolygon poly = new TemplatePolygon();
					poly.patternFill = pattern;
					// Corners run (x,y), (x,y+h), (x+w,y+h), (x+w,y), so the outline goes around
					// the rectangle.
					Point p2 = new Point (x, y + height);
					transformPoint(at, p2);
					Point p4 = new Point (x + width, y);
					transformPoint(at, p4);
					
					// add this to the data-structure
					Point p = getParsePoint(p1.x, p1.y);
					poly.pointsSVG.add(p);

					p = getParsePoint(p2.x, p2.y);
					poly.pointsSVG.add(p);
					
					p = getParsePoint(p3.x, p3.y);
					poly.pointsSVG.add(p);

					p = getParsePoint(p4.x, p4.y);
					poly.pointsSVG.add(p);
					
					polygonsSVG.add(poly);
				} else {
					// This is the clipping rectangle
					clipSX = p1.x;
					// A rect without a pattern fill is the clipping rectangle; if there are
					// several, the last one wins. Later inside-tests assume clipSX ≤ clipEX and
					// clipSY ≤ clipEY.
					clipSY = p1.y;
					clipEX = p3.x;
					clipEY = p3.y;
				}
			} else if (qName.equalsIgnoreCase("polygon")) {
				if (ignore > 0) {
					return;
				}
				TemplatePolygon poly = new TemplatePolygon();
				
				// handle pattern fill
				String pattern = getPatternFromAttribs(attributes);
				// A polygon without a pattern fill is still kept, with an empty fill name, whereas
				// such a rect or path is treated as a clip or a style line.
				if (pattern == null) {
					pattern = ""; // "empty fill"
				}
				poly.patternFill = pattern;
				
				// handle points
				String pointStr = attributes.getValue("points");
				if (pointStr == null || pointStr.length() == 0) {
					System.out.println("A polygon with no points.");
					return;
				}
				AffineTransform at = getTransformFromAttribs(attributes);
				PointsParser pp = new PointsParser();
				PointsHandler ph = new DefaultPointsHandler() {
					public void point(float x, float y) throws ParseException
					{
						Point p = new Point(x, y);
						transformPoint(at, p);
						p = getParsePoint(p.x, p.y);
						poly.pointsSVG.add(p);
					}
				};
				pp.setPointsHandler(ph);
				pp.parse(pointStr);
				polygonsSVG.add(poly);
			} else if (qName.equalsIgnoreCase("text")) {
				if (ignore > 0)
					return;
				// Start recording text according to .x/.y
				accumulateText = true;
				tempText = "";
				double x = 0;
				double y = 0;
				AffineTransform at = null;
				// The font size is "12" unless the text has a font-size attribute.
				String fontSize = "12";
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getLocalName(i).compareToIgnoreCase("x") == 0 || 
								attributes.getQName(i).compareToIgnoreCase("x") == 0) {
						x = Util.parseDouble(attributes.getValue(i), 0.0);
					}
					if (attributes.getLocalName(i).compareToIgnoreCase("y") == 0 ||
								attributes.getQName(i).compareToIgnoreCase("y") == 0) {
						y = Util.parseDouble(attributes.getValue(i), 0.0);
					}
					at = getTransformFromAttribs(attributes);
					if (attributes.getLocalName(i).compareToIgnoreCase("font-size") == 0 ||
								attributes.getQName(i).compareToIgnoreCase("font-size") == 0) {
						fontSize = attributes.getValue(i);
					}
				}
				
				// Apply the transform to the position
				if (at != null) {
					Point2D pIn = new Point2D.Double(x, y);
					Point2D pOut = at.transform(pIn, null);
					x = pOut.getX();
					y = pOut.getY();
				}

				accumText = new TemplateText();
				// pointSVG stays null when either coordinate is zero, and parseTextLabels then
				// treats the text as outside the clipping rectangle.
				if (x != 0 && y != 0) {
					accumText = new TemplateText();
					accumText.pointSVG = new Point(x, y);
					accumText.font = new TSCFont("font-size: "+fontSize);
					
					if (at != null) {
						Point2D scaleTest = new Point2D.Double(1.0, 1.0);
						scaleTest = at.transform(scaleTest, null);
						// The scale factors are kept positive so that mirrored text does not get a
						// negative size.
						accumText.widthFactor = Math.abs(at.getScaleX());
						accumText.ageFactor = Math.abs(at.getScaleY());
					}
				}
				// Even if x,y don't exist, add an object
				textSVG.add(accumText);
			} else if (qName.equalsIgnoreCase("polyline") ||
					qName.equalsIgnoreCase("path")) {
				// Used to find style lines, or polygons with a pattern fill
				if (ignore > 0)
					return;

				String pointStr;
				if (qName.equalsIgnoreCase("polyline")) {
					pointStr = attributes.getValue("points");
				} else {
					pointStr = attributes.getValue("d");
				}
				if (pointStr == null || pointStr.length() == 0) {
					System.out.println("A polyline/path with no points.");
					return;
				}
				
				// Find at least the start & end point
				AffineTransform at = getTransformFromAttribs(attributes);
				Vector points = new Vector(); // <Point>
				// smooth is true when the path contains any curve command.
				boolean smooth = parsePoints(pointStr, points, at);
				
				if (points.size() < 2) {
					System.out.println("A polyline/path with less than 2 points.");
					return;
				}
				Point start = (Point) points.get(0);
				Point end = (Point) points.get(points.size()-1);
				
				// This might be a polygon, or a style
				String pattern = getPatternFromAttribs(attributes);
				// A path with a pattern fill is a polygon. Otherwise only its first and last
				// points are kept as a style line, wavy if the path contains curves and lapping if
				// not.
				if (pattern != null) {
					// Add polygon
					TemplatePolygon poly = new TemplatePolygon();
					poly.patternFill = pattern;
					
					Iterator pIter = points.iterator();
					while (pIter.hasNext()) {
						Point p = (Point) pIter.next();
						// Points are registered for merging only here, once the path is known to
						// be a polygon.
						p = getParsePoint(p.x, p.y);
						poly.pointsSVG.add(p);
					}
					polygonsSVG.add(poly);
				} else {
					// Add a line
					TransectColumn.Line l = transCol.new Line(start, end);
					
					String style = "";
					if (smooth) {
						style += "wavy";
					} else {
						style += "lapping";
					}
					
					l.setStyle(style);
					styleLines.add(l);
					System.out.println("Found style line: " + style + "\n" + l.toString());
				}
			}
		}
		
		/** Parses the "transform" attribute; null if there is none or it is invalid */
		public AffineTransform getTransformFromAttribs(Attributes attributes)
		{
			String transform = attributes.getValue("transform");
			if (transform != null && transform.length() != 0) {
				try {
					// List of transforms, combined into one
					TransformListParser parser = new TransformListParser();
					AWTTransformProducer producer = new AWTTransformProducer();
					parser.setTransformListHandler(producer);
					parser.parse(transform);

					return producer.getAffineTransform();
				} catch (org.apache.batik.parser.ParseException pe) {
					// An unparsable transform is treated as no transform.
					return null;
				}
			} else {
				// No transform
				return null;
			}
		}
		
		/** Applies the transform to the point in place, if there is one */
		public void transformPoint(AffineTransform at, Point p)
		{
			if (at == null) {
				return;
			}
			Point2D atp = at.transform(new Point2D.Double(p.x, p.y), null);
			p.x = atp.getX();
			p.y = atp.getY();
		}

		public String getPatternFromAttribs(Attributes attributes)
		{
			// The fill attribute is read first, and the whole style attribute otherwise. The
			// pattern match finds url(#id) anywhere in it, as in "fill:url(#P1)".
			String fill = attributes.getValue("fill");
			if (fill == null) {
				fill = attributes.getValue("style");
			}
			if (fill != null) {
				return getPatternFromFill(fill);
			}
			return null;
		}
		
		public String getPatternFromFill(String fill)
		{
			// We have a fill. Is it solid black, or a reference to a pattern?
			Pattern regexPat = Pattern.compile("url\\(\\#([^\\)]*)\\)");
			Matcher matcher = regexPat.matcher(fill);
			// A fill with no url(#...) reference, such as a solid colour, means no pattern.
			if (matcher.find()) {
				// For finding, we want just the inside part, just the "id"
				String parsed = matcher.group().replaceAll("^url\\(\\#", "");
				parsed = parsed.replaceAll("\\)$", "");
				
				// Convert using the patternMap
				String pattern = (String) patternMap.get(parsed);
				// For fills not in the map, echo as is 
				if (pattern == null) {
					// Ids never mapped by a pattern element are used as they are. An empty id
					// gives null.
					pattern = parsed;
				}
				
				if (pattern == null || pattern.length() == 0) {
					return null;
				}
				return pattern;
			} else {
				return null;
			}
		}
		
		/**
		 * Stores points into the given Vector, as Point objects.<br>
		 * This is for polylines, and the <path>-defined polys/polylines.<br>
		 * Curves are reduced to their end points; returns true if any were found.
		 */
		public boolean parsePoints(String pointStr, Vector points,
					AffineTransform transform)
		{
			// This (for now) doesn't save the path itself, just the points
			boolean smooth = false;
			
			// The seg. type is remembered between cycles
			Point last = null; // The ending point of the previous line segment, before the transform
			PointStrTokenizer tok = new PointStrTokenizer(pointStr);
			char mode = 'M';
			String s = tok.nextToken();
			
			while (s != null) {
				double relX = 0;
				double relY = 0;
				
				// Read in mode; "1234..." has no mode, use the last one.
				char c = s.charAt(0);
				// A token may start with its command letter, as in "L10". A bare number repeats
				// the previous command, and the mode starts as M.
				if (Character.isLetter(c)) {
					mode = c;
					s = s.substring(1); // strip out the letter
				}
				boolean relative = Character.isLowerCase(mode);
				// Lowercase commands are relative to the last stored point. Before any point
				// exists, they act as absolute.
				if (relative && last != null) {
					relX = last.x;
					relY = last.y;
				}

				// Based on one of the supported modes, add a point
				switch (Character.toUpperCase(mode))
				{
				// The cases fall through on purpose, and each one consumes one more control pair.
				// For "C 1 2 3 4 5 6", s holds "1". The C step drops "2" and loads "3", the Q/S
				// step drops "4" and loads "5", and L/M reads the end point (5, 6). Q and S join
				// one step later, and T goes straight to the end point.
				case 'C':
					// cubic Bezier curve: skip the first control point
					tok.nextToken();
					s = tok.nextToken();
					smooth = true;
				case 'Q':
				case 'S':
					// quadratic or smoothed cubic Bezier curve: skip the
					// remaining control point
					tok.nextToken();
					s = tok.nextToken();
					smooth = true;
				case 'T':
					// smoothed quadratic Bezier curve
					smooth = true;
				case 'L':
				case 'M':
					// store the end point of a move/line/curve
					double x = Util.parseDouble(s, Double.NaN);
					s = tok.nextToken();
					double y = Util.parseDouble(s, Double.NaN);
					
					if (!Double.isNaN(x) && !Double.isNaN(y)) {
						Point p = new Point(x+relX, y+relY);
						last = new Point(p);
						transformPoint(transform, p);
						points.add(p);
					}
					break;
				case 'H':
					// horizontal line segment to this point
					if (last == null) {
						// Can't use this command if we don't have a prev. point
						break;
					}
					
					x = Util.parseDouble(s, Double.NaN);
					Point p = new Point(last);
					p.x = x + relX;
					last = new Point(p);
					transformPoint(transform, p);
					points.add(p);
					break;
				case 'V':
					// vertical line segment to this point
					if (last == null) {
						// Can't use this command if we don't have a prev. point
						break;
					}
					
					y = Util.parseDouble(s, Double.NaN);
					p = new Point(last);
					p.y = y + relY;
					last = new Point(p);
					transformPoint(transform, p);
					points.add(p);
					break;
				// Arc and close add no point. Any arc parameters that follow are read one token
				// per loop under mode A and dropped.
				case 'A':
					// elliptical arc to this point
				case 'Z':
					// closes the path
					break;
				}
				s = tok.nextToken();
			}
			return smooth;
		}
		
		protected class PointStrTokenizer
		{
			String str;
			int i = 0;
			
			public PointStrTokenizer(String source)
			{
				str = source;
			}
			
			/**
			 * Returns the next token, or null once only separators remain. i keeps the read
			 * position between calls.
			 */
			public String nextToken()
			{
				if (str == null || str.length() == 0) {
					return null;
				}
				
				// string returned from this call
				String ret = "";
				// true if we've collected a bit of a number
				boolean haveSomething = false;
				
				while (i < str.length()) {
					char c = str.charAt(i);
					if (Character.isDigit(c) || c == '.') {
						// number digit
						ret += c;
						haveSomething = true;
						i++;
					} else if (Character.isLetter(c) || c == '-') {
						// A letter or '-' ends a number already collected, so "10-5" yields "10"
						// and "-5". Otherwise it starts the token and stays attached to the digits
						// after it.
						if (haveSomething) {
							// finish the number, leave c till next round
							break;
						} else {
							// command letter or sign, kept with the following number
							ret += c;
							i++;
						}
					} else if (haveSomething) {
						// Any other character, such as a space or a comma, ends a number; before a
						// number it is skipped.
						break;
					} else {
						// skip whitespace (and also ',')
						i++;
					}
				}
				if (ret.length() == 0) {
					// happens at the end of the string
					return null;
				}
				return ret;
			}
		}
		
		public void characters(char[] ch, int start, int length)
					throws SAXException {
			// SAX may split one text node over several calls, so inside <text> the pieces are
			// appended. Outside <text>, each call replaces tempText.
			if (accumulateText && tempText != null) {
				tempText += new String(ch, start, length);
			} else {
				tempText = new String(ch, start, length);
			}
		}

		public void endDocument() throws SAXException {
		}

		public void endElement(String uri, String localName, String qName)
					throws SAXException {
			if (qName.equalsIgnoreCase("pattern")) {
				// This pairs with the increase in startElement.
				ignore--;
			} else if (qName.equalsIgnoreCase("text")) {
				// Stop accumulating for this element
				accumulateText = false;

				// accumulateText is cleared before this check, so text inside a pattern still ends
				// accumulation.
				if (ignore > 0)
					return;
				if (tempText == null)
					return;
				// Remove leading/trailing whitespace
				tempText = tempText.trim();

				// Store the text in the pending label
				if (accumText != null) {
					String outS = "found text: ";
					if (accumText.pointSVG != null) {
						outS += " at (" + accumText.pointSVG.getX() + ", " +
									accumText.pointSVG.getY() + "): ";
					}
					outS += tempText;
					accumText.rawText = tempText;
				}
				tempText = null;
				accumText = null;
			}
		}

		public void endPrefixMapping(String prefix) throws SAXException {
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
					throws SAXException {
		}

		public void processingInstruction(String target, String data)
					throws SAXException {
		}

		public void setDocumentLocator(Locator locator) {
		}

		public void skippedEntity(String name) throws SAXException {
		}

		public void startDocument() throws SAXException {
		}

		public void startPrefixMapping(String prefix, String uri)
					throws SAXException {
		}
	}

	private javax.swing.ButtonGroup getTextSizeRadioGroup()
	{
		if(textSizeRadioGroup == null) {
			textSizeRadioGroup = new ButtonGroup();
		}
		return textSizeRadioGroup;
	}
	
	private JEditorPane getPopupEditor() {
		if(popupEditor == null) {
			popupEditor = new JEditorPane();
			popupEditor.setText("");
			popupEditor.setEnabled(false);
			popupEditor.setEditable(true);

			popupEditor.addFocusListener(new FocusListener()
			{
				public void focusLost(FocusEvent e)
				{
					// Edited text goes to the column polygon shown in the preview and to the
					// template polygon that fillTransectCol builds from.
					if (popupEditingPoly != null) {
						popupEditingPoly.popup = popupEditor.getText();
					}
					if (popupEditingPolySVG != null) {
						popupEditingPolySVG.popup = popupEditor.getText();
					}
				}

				public void focusGained(FocusEvent e) {
				}
			});
		}
		return popupEditor;
	}

	private JScrollPane getJScrollPane1() {
		if(jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setPreferredSize(new Dimension(310, 19));
			jScrollPane1.setViewportView(getPopupEditor());
		}
		return jScrollPane1;
	}
	
	private JScrollPane getJScrollPane2() {
		if(jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane();
			
			lNotes = new JEditorPane ();
			jScrollPane2.setViewportView(lNotes);
			lNotes.setContentType("text/html");
			lNotes.setEditable(false);
			// A null background together with setOpaque(false) lets the notes show the panel
			// behind them.
			lNotes.setBackground(null);
			lNotes.setText ("<html><strong>Notes:</strong><br>"+
						"<strong>If there are any errors in the template, adding and saving are disabled. Errors include:</strong><br>"+
						"<ul>"+
						"<li>Intersections. If two lines intersect they are colored <font color=" + Coloring.getHTMLColor(TransectColumn.LINE_INTERSECT_ERROR_COLOR) + ">red</font>.</li>" +
						"<li>Overlap. If three or more polygons use the same line it is colored <font color=" + Coloring.getHTMLColor(TransectColumn.THREE_SIDED_LINE_ERROR_COLOR) + ">orange</font>.</li>" +
						"</ul>"+
						"If a polygon doesn't border anything, the border is colored <font color=" + Coloring.getHTMLColor(TransectColumn.ONE_SIDED_LINE_ERROR_COLOR) + ">green</font>. "+
						"This is not an error, it is useful to make sure that there are no unexpected gaps between polygons. There should be a green outline only around the outer edge of the polygons. "+
						"If you notice some green lines inside a region that should be solid, then there is an error in the template. "+
						"This can probably be fixed by increasing the merge distance, but might require fixing the template.<br>"+
						"<br>"+
						"If there are errors it is worth increasing the merge distance and grid options. If they do not solve the problem, the template must be drawn more accurately. This means polygon points close together, no crossing polygons, etc.<br>"+
						"</html>");
			lNotes.setOpaque(false);
		}
		return jScrollPane2;
	}
	
	private JLabel getPopupWarning() {
		if(popupWarning == null) {
			popupWarning = new JLabel();
			popupWarning.setText("Applying changes may lose custom popup");
		}
		return popupWarning;
	}
}
