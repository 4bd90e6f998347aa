/*
 * Shows a dialog where the user gives a top and base age, then builds an SVG template for drawing
 * a transect column and saves it to a chosen file. The Save button handler reads the two ages and
 * calls generateTemplate, which stacks labels, a red clipping rectangle sized by the age span, and
 * two sample boundary lines onto an ImageGenerator canvas. It then asks for a file and writes the
 * document as UTF-8. The public static flag forTemplateGen is set true only while those sample
 * lines are generated and drawn.
 */
package gui.transect;

import datastore.PatternManager;
import datastore.TransectColumn;

import gui.ActionDialog;
import gui.ExtensionFileFilter;
import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.TSCFont;
import gui.TSCreator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.svg.SVGDocument;

import util.FileUtils;
import util.Point;
import util.Util;

/**
 * The dialog is its own ActionListener for both buttons, so actionPerformed tells Cancel and Save
 * apart by the event source.
 */
public class TemplateGen extends javax.swing.JDialog implements ActionListener {
    private JPanel dims;
    private JButton bCancel;
    private JLabel jLabel2;
    private JLabel usage;
    private JTextField tBaseAge;
    private JLabel jLabel1;
    private JPanel buttons;
    private JTextField tTopAge;
    private JButton bSave;

    /**
     * The owner frame goes to JDialog, and every widget is built before the constructor returns.
     */
    public TemplateGen(JFrame frame) {
        super(frame);
        initGUI();
    }

    private void initGUI() {
        // Any exception while building the layout is printed to standard out rather than thrown,
        // so construction always completes, possibly with a partial dialog.
        try {
            this.setTitle("Transect Template Generator");
            
            {
                dims = new JPanel();
                GridBagLayout dimsLayout = new GridBagLayout();
                getContentPane().add(dims, BorderLayout.CENTER);
                dims.setBorder(BorderFactory.createTitledBorder("Options"));
                // Three rows and four columns: the labels sit in column 0 and the text fields in
                // column 2, which is at least 65 pixels wide. Row 2's weight of 1.0 gives the
                // spare height to the usage text.
                dimsLayout.rowWeights = new double[] {0.1, 0.1, 1.0};
                dimsLayout.rowHeights = new int[] {7, 7, 7};
                dimsLayout.columnWeights = new double[] {0.1, 0.0, 0.0, 1.0};
                dimsLayout.columnWidths = new int[] {7, 7, 65, 7};
                dims.setLayout(dimsLayout);
                {
                    tTopAge = new JTextField();
                    dims.add(tTopAge, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    // The defaults of 0 and 100 give a clipping rectangle 200 SVG units tall,
                    // since boxHeight is (100 - 0) * 2.
                    tTopAge.setText("0");
                }
                {
                    jLabel1 = new JLabel();
                    dims.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel1.setText("Top Age:");
                }
                {
                    jLabel2 = new JLabel();
                    dims.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel2.setText("Base Age:");
                }
                {
                    tBaseAge = new JTextField();
                    dims.add(tBaseAge, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    tBaseAge.setText("100");
                }
                {
                    usage = new JLabel();
                    // The usage label spans all four columns (gridwidth 4) and fills its cell both
                    // ways, so the long HTML text can wrap across the dialog.
                    dims.add(usage, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    usage.setText("<html>Edit the generated SVG template file in any SVG editor to create a Transect Column.<br>Simply add polygons using patterns/swatches built into the template. The polygons should be entirely within the red clipping rectangle.<br><ul><li>You may edit the text (Top Age, etc) provided the \"Top Age:\", etc part remains</li><li>You may move/resize the red clipping rectangle</li><li>Do not overlap polygons unless one polygon is meant to be entirely within another.</li><li>Only add polygons, other shapes are ignored</li><li>Only the polygons' points and fill matters, any other attributes are ignored.</li><li>If two points are close to each other, TSCreator will merge them. This ensures there are no unwanted gaps or slight overlapping.</li></ul>You may also add text labels. The text size and positioning will be kept as faithfully as possible, but font face will be lost. Please avoid multi-line text boxes.</html>");                    
                }
            }
            {
                buttons = new JPanel();
                getContentPane().add(buttons, BorderLayout.SOUTH);
                GridBagLayout buttonsLayout = new GridBagLayout();
                buttonsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
                buttonsLayout.rowHeights = new int[] {7, -1, 7, -1};
                // Column 0 takes most of the extra width, which pushes Cancel and Save toward the
                // right edge.
                buttonsLayout.columnWeights = new double[] {1, 0.1, 0.1};
                buttonsLayout.columnWidths = new int[] {7, 7, 7};
                buttons.setLayout(buttonsLayout);
                {
                    bCancel = new JButton();
                    buttons.add(bCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    bCancel.setText("Cancel");
                    bCancel.addActionListener(this);
                }
                {
                    bSave = new JButton();
                    buttons.add(bSave, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    bSave.setText("Save Template As...");
                    bSave.addActionListener(this);
                }
            }
            this.setSize(607, 419);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
    
    public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == bCancel ) {
                // The dialog is hidden first, then disposed to release its window resources.
                this.setVisible(false);
                this.dispose();
            } else if (ae.getSource() == bSave){
                double top, base;
                top = Util.parseDouble(tTopAge.getText(), 0);
                base = Util.parseDouble(tBaseAge.getText(), 0);
                // Swapping keeps base at least as large as top, so the rectangle height (base -
                // top) * 2 is never negative. For example, 100 and 0 become top 0 and base 100.
                if (top > base) {
                    double temp = top;
                    top = base;
                    base = temp;
                }
                // The document is built before the file chooser opens, so it is generated even
                // when the user then cancels the chooser.
                SVGDocument doc = generateTemplate(top, base);
                
                JFileChooser chooser = new JFileChooser();
                ExtensionFileFilter eff = new ExtensionFileFilter();
                eff.setDescription ( "SVG file (*.svg)" ) ;

                eff.addExtension ( "svg", true) ;
                chooser.setFileFilter(eff);
                if (TSCreator.fileChooserPath != null)
                            chooser.setCurrentDirectory(TSCreator.fileChooserPath);
                int ret = chooser.showSaveDialog(this);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    ActionDialog ad = new ActionDialog("Saving Transect Template SVG...");
                    ad.setVisible(true);
                    String absolutePath = chooser.getSelectedFile().getAbsolutePath();
                    absolutePath = FileUtils.appendExtension(absolutePath, "svg");
                    
                    TSCreator.fileChooserPath = chooser.getCurrentDirectory();
                    try {
                        OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(absolutePath), "UTF-8");
                        // The inner finally closes the writer even when writing throws. The outer
                        // catches then report the failure.
                        try {
                            ImageGenerator.write(doc, fw);
                        } finally {
                            fw.close();
                        }
                        // The template dialog closes only after a successful write. After an error
                        // it stays open so the user can try another file.
                        this.setVisible(false);
                        this.dispose();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, ex.getMessage(), "Error writing template SVG", JOptionPane.ERROR_MESSAGE);
                    } catch (OutOfMemoryError oome) {
                        JOptionPane.showMessageDialog(this, "Out of memory!", "Error writing template SVG", JOptionPane.ERROR_MESSAGE);
                    }
                    ad.setVisible(false);
                }
            }
    }
    
    public static boolean forTemplateGen = false;
    /**
     * Content is placed top to bottom with a running y cursor. maxWidth tracks the widest item so
     * the canvas can be sized once everything is placed.
     */
    public SVGDocument generateTemplate(double topAge, double baseAge) {
        PatternManager patMan = TSCreator.db.patMan;
        ImageGenerator ig = new ImageGenerator(null, null, patMan);
        // Writes the pattern manager's patterns into the generator's document, making them part of
        // the saved template.
        patMan.writePatternsToIG(ig);
        // This empty-named column supplies the xLow/xHigh range and serves as the outer instance
        // for the two sample Line objects.
        TransectColumn templateCol = new TransectColumn("");
        final int BOX_WIDTH = 200; //box is 200 svg units wide
        final int SVG_PER_AGE = 2; //box is 2 svg units tall per age unit
        final int MARGIN = 10;
        final int TEXT_MARGIN = 5; // margin/space between lines of text
        final int LINE_SAMPLE_LENGTH = 30;
        double boxHeight = (baseAge-topAge) * SVG_PER_AGE;
        TSCFont font = new TSCFont("Arial", Font.PLAIN, 12, Color.BLACK);

        // maxWidth starts at BOX_WIDTH, so the canvas always fits the rectangle even when every
        // label is narrower. A wider label raises it.
        double maxWidth = BOX_WIDTH;
        double y = MARGIN;
        StringWrappingInfo swi = ig.getSWIOneLine("Top Age: " + topAge, font, 1, null);
        ig.drawString(swi, MARGIN, y, swi.getWidth(), swi.getHeight(), 3);
        maxWidth = Math.max(swi.getWidth(), maxWidth);
        y += swi.getHeight()+TEXT_MARGIN;
        
        swi = ig.getSWIOneLine("Base Age: " + baseAge, font, 1, null);
        ig.drawString(swi, MARGIN, y, swi.getWidth(), swi.getHeight(), 3);
        maxWidth = Math.max(swi.getWidth(), maxWidth);
        y += swi.getHeight()+TEXT_MARGIN;
        
        //draw a rectangle to show the usable area
        ig.drawRect(MARGIN, y, BOX_WIDTH, boxHeight, "stroke: red; stroke-width: 1; fill: none;");
        y += boxHeight + TEXT_MARGIN; // add another space of TEXT_MARGIN so text doesn't stick to rectangle
        
        swi = ig.getSWIOneLine("To show unconformities, cross copies of the following lines", font, 1, null);
        ig.drawString(swi, MARGIN, y, swi.getWidth(), swi.getHeight(), 3);
        maxWidth = Math.max(swi.getWidth(), maxWidth);
        y += swi.getHeight()+TEXT_MARGIN;
        
        swi = ig.getSWIOneLine("with the unconformity. Rotate/scale ok.", font, 1, null);
        ig.drawString(swi, MARGIN, y, swi.getWidth(), swi.getHeight(), 3);
        maxWidth = Math.max(swi.getWidth(), maxWidth);
        y += swi.getHeight()+TEXT_MARGIN*2; // another larger space for clarity
        
        swi = ig.getSWIOneLine("Interfingering: ", font, 1, null);
        ig.drawString(swi, MARGIN, y, swi.getWidth(), swi.getHeight(), 3);
        maxWidth = Math.max(swi.getWidth(), maxWidth);
        // Sample lines start just right of the wider of the two labels. For example, a label 80
        // wide gives linesX = 10 + 80 + 5 = 95.
        double linesX = MARGIN + swi.getWidth() + TEXT_MARGIN;
        // Half the label height places the sample line level with the middle of its text row.
        double interfingerY = y + (swi.getHeight()/2.0);
        y += swi.getHeight()+TEXT_MARGIN;
        
        swi = ig.getSWIOneLine("Wavy: ", font, 1, null);
        ig.drawString(swi, MARGIN, y, swi.getWidth(), swi.getHeight(), 3);
        maxWidth = Math.max(swi.getWidth(), maxWidth);
        linesX = Math.max(linesX, MARGIN + swi.getWidth() + TEXT_MARGIN);
        double wavyY = y + (swi.getHeight()/2.0);
        y += swi.getHeight()+TEXT_MARGIN;
        // Adds a bottom margin, so the final y becomes the canvas height.
        y += MARGIN;
        
        // we add 2*MARGIN for margins on both left and right, plus maxWidth, which is
        // the width needed for text or the clipping rectangle.
        double width = 2*MARGIN+maxWidth; 
        double height = y;
        ig.setCanvasSize(width, height);
        
        // Line points are given in the column's x range: an SVG x is mapped to x * xFactor + xLow,
        // so 0 maps to xLow and width maps to xHigh. The y values stay in SVG units.
        double xFactor = (templateCol.xHigh-templateCol.xLow) / width;
        double xAdd = templateCol.xLow;
        TransectColumn.Line interfingerLine = templateCol.new Line(new Point((linesX*xFactor)+xAdd, interfingerY), new Point(((linesX+LINE_SAMPLE_LENGTH)*xFactor)+xAdd, interfingerY), "lapping");
        // The interfingering sample is drawn at half its constructed amplitude. The wavy sample
        // keeps its own.
        interfingerLine.amplitude /= 2;
        TransectColumn.Line wavyLine = templateCol.new Line(new Point((linesX*xFactor)+xAdd, wavyY), new Point(((linesX+LINE_SAMPLE_LENGTH)*xFactor)+xAdd, wavyY), "wavy");   
        
        // The ages run from 0 to the canvas height at 1 unit per MY, matching the SVG-unit y
        // values given to the lines.
        Settings settings = new Settings(null);
        settings.topAge = 0;
        settings.baseAge = height;
        settings.unitsPerMY = 1.0;
        
        forTemplateGen = true;
        TransectColumn.Line[] lines = new TransectColumn.Line[] {interfingerLine, wavyLine};
        for (int i=0; i<lines.length; i++) {
            // Each line's points are generated before it is drawn, both over the full canvas from
            // 0,0 to width by height.
            lines[i].generatePoints(ig, 0, 0, width, height, settings);
            lines[i].draw(ig, 0, 0, width, height, settings, "fill: none; stroke: black; stroke-width: 1;");
        }
        forTemplateGen = false;
        
        // Returns the document built up in ig. actionPerformed writes it to the chosen file.
        return ig.getDocument();
    }

}
