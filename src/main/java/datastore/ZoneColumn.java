/*
 * Holds a column of stacked blocks, each ending at a base age, and draws them as filled polygons
 * with notched top and bottom edges, wrapped labels, age and uncertainty labels and popups.
 * drawData walks the drawing data and adds one CollisionAvoider node per visible block. It then
 * merges or blanks labels that lack room, packs the nodes and hands them to drawItems, which calls
 * drawItem for each one. drawData can shrink the crunch margin fields, and the smaller values stay
 * on the object and are saved by writeSettings. The class also reads and writes its settings as
 * XML, writes tab-separated rows and exposes its points to the spreadsheet editor through
 * TableInterpreter.
 */
package datastore;

import datastore.editor.DataSeries;
import datastore.editor.DataSteward;

import gui.ImageGenerator;
import gui.Language;
import gui.RichText;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.editor.SpreadSheet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import path.ResPath;

import util.Util;

/** A ZoneColumn is a column that contains blocks of text with internal dates (ages). 
 * An example would be a stacked set time periods with labels. Since all DataColumns contain
 *  preset types of data such as ages and values, there is a special internal structure 
 *  class for all data points in a ZoneColumn that has an extra color field, named ZCDatapoint.
 * 
 */
public class ZoneColumn extends DataColumn {
    private static final long serialVersionUID = 1L;

    /** ZCDatapoint is the ZoneColumn subclass of the Datapoint structure,
     * and DataColumn classes all use an internal structure for storing data called Datapoint.
     * It has the same fields, with the addition of a color field.
     */
    static public class ZCDatapoint extends Datapoint {

        /**
         * A null color means drawItem takes the fill from the column's Coloring, by label, popup
         * or age range.
         */
        public Color color = null;
        public ZCDatapoint()                { super();}
        public ZCDatapoint(Datapoint dp)    {super(dp);}
        /**
         * The Datapoint copy constructor is all that ZCDatapoint(Datapoint) runs, so color is
         * copied across here by hand.
         */
        public ZCDatapoint copy() {
            ZCDatapoint ret = new ZCDatapoint(this);
            ret.color = this.color;
            return ret;
        }
    }

    /** These are XML styles used for outlining and filling */
    public static int LINE_WIDTH = 1;
    /**
     * Built once when the class loads, so a later change to LINE_WIDTH does not alter this string.
     * drawItem appends a fill or stroke style to it, which is why it ends with a semicolon.
     */
    public static String LINE_STYLE = "stroke-width: "+LINE_WIDTH+"; stroke: black;";
    /**
     * Interval columns draw their outlines with zero width, so only the fill shows.
     */
    public static  String LINE_STYLE_FOR_INTERVAL_COL = "stroke-width: 0; stroke: none;";


    /**
     * When drawing, we have to make little "ears" at the corners
     * of the blocks so that neighboring columns mesh together.
     *
     * We also reserve space for the text labels and margins:
     *    DEFAULT_CRUNCH_OUTER_MARGIN  : width that will not be used (value is 5)
     *    DEFAULT_CRUNCH_INNER_MARGIN  : space between triangle and block (value is 1)
     *    DEFAULT_CRUNCH_ASCEND_WIDTH  : length of the ascending triangle side (value is 4)
     *    DEFAULT_CRUNCH_ONE_SIDE_SPACE_USE  :
     *        The space on each side of zone column to reserve for delimiters which will not be used for text (value is 10)
     */

    public static int DEFAULT_CRUNCH_OUTER_MARGIN = 5;
    public static int DEFAULT_CRUNCH_INNER_MARGIN = 1;
    public static int DEFAULT_CRUNCH_ASCEND_WIDTH = 4;
    /**
     * With the defaults this reserves 5 + 4 + 1 = 10 pixels on each side, 20 in all.
     */
    public static int DEFAULT_CRUNCH_ONE_SIDE_SPACE_USE = DEFAULT_CRUNCH_OUTER_MARGIN +
                                                          DEFAULT_CRUNCH_ASCEND_WIDTH +
                                                          DEFAULT_CRUNCH_INNER_MARGIN;

    /**
     * The same corner and margin sizes in a more condensed form, used for thin columns.
     *     SMALLER_CRUNCH_OUTER_MARGIN   : value is 0
     *     SMALLER_CRUNCH_INNER_MARGIN   : value is 1
     *     SMALLER_CRUNCH_ASCEND_WIDTH   : value is 3
     *     SMALLER_CRUNCH_ONE_SIDE_SPACE_USE  :
     *        The space on each side of zone column to reserve for delimiters which will not be used for text
     */
    public static int SMALLER_CRUNCH_OUTER_MARGIN = 0;
    public static int SMALLER_CRUNCH_INNER_MARGIN = 1;
    public static int SMALLER_CRUNCH_ASCEND_WIDTH = 3;
    /**
     * With these values each side reserves 0 + 1 + 3 = 4 pixels.
     */
    public static int SMALLER_CRUNCH_ONE_SIDE_SPACE_USE = SMALLER_CRUNCH_OUTER_MARGIN +
                                                          SMALLER_CRUNCH_INNER_MARGIN +
                                                          SMALLER_CRUNCH_ASCEND_WIDTH;

    /** Actual corner and margin sizes used when drawing this column. */
    public int crunchOuterMargin    = DEFAULT_CRUNCH_OUTER_MARGIN;
    /**
     * Each column starts with the default sizes. drawData may switch them to the smaller set and
     * never switches back, and readOneSetting can override them.
     */
    public int crunchInnerMargin    = DEFAULT_CRUNCH_INNER_MARGIN;
    public int crunchAscendWidth    = DEFAULT_CRUNCH_ASCEND_WIDTH;
    public int crunchOneSideSpaceUse = DEFAULT_CRUNCH_ONE_SIDE_SPACE_USE; // space on each side not used for text

    /**
     * Holds StringWrappingInfo.NORMAL or VERTICAL and is passed to getSWI whenever a block label
     * is laid out.
     */
    public int orientation;
    /**
     * Passed to the CollisionAvoider in drawData as its allow-flip flag.
     */
    public boolean autoFlip = true;
    /**
     * Together with settings.enPriority this turns on label merging in drawData, the extended
     * polygon top in drawItem and merged popups.
     */
    public boolean BLOCK_PRIORITY_SET = false;

    /**
     * Any plain Datapoint is wrapped, with a null color, so that drawData, drawItem and write can
     * cast every stored point to ZCDatapoint.
     */
    public void addData(Datapoint dp) {
        if (!(dp instanceof ZCDatapoint)) {
            dp = new ZCDatapoint(dp);
        }
        super.addData(dp);
    }

    /**
     * The inherited name field, set by the super constructor, is compared ignoring case; for
     * example "sub-era" sets maxChronostratLevel to Coloring.LEVEL_SUBERA.
     */
    public ZoneColumn(String colName){
        super(colName);
        iconPath = ResPath.getPath("icons.col_icon_block");
        orientation = StringWrappingInfo.NORMAL;
        if (name.compareToIgnoreCase("Sub-Era") == 0)
        	this.maxChronostratLevel = Coloring.LEVEL_SUBERA;
        else if (name.compareToIgnoreCase("Sub-Period") == 0)
        	this.maxChronostratLevel = Coloring.LEVEL_SUBPERIOD;
    }

    /**
     * Built on the first call and cached in optionsPanel, so the controls take their starting
     * state from autoFlip and orientation only once.
     */
    public JPanel getOptionsPanel() {
        if (optionsPanel == null) {
            optionsPanel = new JPanel();
            optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.PAGE_AXIS));

            final ZoneColumn thisZC = this;

            final JCheckBox priorityCB = new JCheckBox(Language.translate("Enable Priority", true));
            final JRadioButton rNormal = new JRadioButton(Language.translate("Horizontal",true));
            final JRadioButton rVertical = new JRadioButton(Language.translate("Vertical",true));
            ButtonGroup orientGroup = new ButtonGroup();
            orientGroup.add(rNormal);
            orientGroup.add(rVertical);

            final JCheckBox bAutoFlip = new JCheckBox(Language.translate("Auto Flip Label",true));

            // One listener serves all four controls and dispatches on the event source. A change
            // of radio button fires for both buttons, and each event sets orientation from
            // rVertical, so both events agree.
            ItemListener il = new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    Object source = ie.getSource();

                    if (source == bAutoFlip) {
                        thisZC.autoFlip = bAutoFlip.isSelected();
                    } else if ( (source == rNormal) || (source == rVertical) ) {
                        if (rVertical.isSelected())
                            thisZC.setOrientation(StringWrappingInfo.VERTICAL);
                        else
                            thisZC.setOrientation(StringWrappingInfo.NORMAL);
                    } else if (source == priorityCB) {
                        BLOCK_PRIORITY_SET = priorityCB.isSelected();
                    }
                }
            };

            // Listeners are attached before the initial selections below, so those selections pass
            // through the listener and store back the values they were read from.
            priorityCB.addItemListener(il);
            bAutoFlip.addItemListener(il);
            rNormal.addItemListener(il);
            rVertical.addItemListener(il);

            bAutoFlip.setSelected(autoFlip);
            if (getOrientation() == StringWrappingInfo.VERTICAL) {
                rVertical.setSelected(true);
            } else {
                rNormal.setSelected(true);
            }

            optionsPanel.add(priorityCB);
            optionsPanel.add(new JLabel(Language.translate("Labels:", true)));
            optionsPanel.add(rNormal);
            optionsPanel.add(rVertical);
            optionsPanel.add(bAutoFlip);
        }
        return optionsPanel;
    }

    public void setOrientation(int newOrientation) {
        this.orientation = newOrientation;
    }

    public int getOrientation() {
        return this.orientation;
    }
    
    /**
     * Age negation for this column is done by negateAgesBreakerBased, inherited from DataColumn.
     */
    public SortedSet negateAges() {
    	return negateAgesBreakerBased();
    }
    
	/**
	 * After the base call, counts points whose base lies within [topAge, baseAge] and sets
	 * grayedOut and NoDataInDataColumn from that count. The bounds never change inside the loop,
	 * so if topAge is within 1e-6 of baseAge or past it, no point is read, count stays 0 and the
	 * column is grayed out. The en flag is only passed to the base method.
	 */
	public boolean grayOutIfEmpty(double topAge, double baseAge, boolean en)
	{
		super.grayOutIfEmpty(topAge, baseAge, en);
        getDrawingData();
        Iterator iter = getDrawingData();
        double curTop = topAge;
        double curBase = baseAge;
        Datapoint p;
        Datapoint prev = null;
        int distToBase = 0;
        int distToTop = 0;
        int distToPrev = 0;
        int count = 0;
        int count_final = 0;
        boolean lastGO = grayedOut;
        
        // For example, with topAge 10 and baseAge 20 and points based at 5, 12 and 25, only 12 is
        // counted, so count is 1 and the column stays visible. The loop does not stop at the range
        // base, so later points can still change count.
        while (iter.hasNext() && !(curTop+0.000001 >= curBase))
        {
        	p = (Datapoint) iter.next();
        	if (p.baseAge <= curBase && p.baseAge >= curTop)
        		count++;
        	if (prev != null && p.value != null)
        	{
        		distToBase = Math.abs((int)(p.baseAge - curBase));
        		distToTop = Math.abs((int)(p.baseAge - curTop));
        		distToPrev = Math.abs((int)(p.baseAge - prev.baseAge));
        		// Handles one block spanning the whole range. When a point based below the range
        		// is at least as far from the previous point as from the range top, count becomes
        		// 0 if it is unlabeled and 1 if it is labeled. For example, top 10, base 20,
        		// previous 5 and a labeled point at 25 give distToPrev 20 >= distToTop 15, so
        		// count is 1. The distances are truncated to int.
        		if (distToPrev >= distToTop && curBase <= p.baseAge && (p.label == null || p.label.isEmpty()))
        			count = 0;
        		if (distToPrev >= distToTop && curBase <= p.baseAge && p.label != null && !p.label.isEmpty())
        			count = 1;
        	}
        	prev = p;
        	if (count != 0)
        		count_final = 1;
        }
        
        if (count == 0)
        {
        	this.NoDataInDataColumn = true;
        	this.grayedOut = true;
        }
        else
        {
        	this.NoDataInDataColumn = false;
        	this.grayedOut = false;
        }
        return this.grayedOut;
	}
    
    public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings)
    {
        super.drawData(ig, startx, starty, width, height, settings);
        //check for extraordinarily thin blocks
        if (myWidth - (crunchOneSideSpaceUse*2) < 30) {
            this.crunchOuterMargin = SMALLER_CRUNCH_OUTER_MARGIN;
            this.crunchInnerMargin = SMALLER_CRUNCH_INNER_MARGIN;
            this.crunchAscendWidth = SMALLER_CRUNCH_ASCEND_WIDTH;
            this.crunchOneSideSpaceUse = SMALLER_CRUNCH_ONE_SIDE_SPACE_USE;
        }
        Iterator iter = getDrawingData();
        ZCDatapoint p;
        double topAge = settings.topAge;
        double pointTopAge = 0;
        double baseAge = settings.baseAge;
        // Starts at a far negative sentinel, then holds the base age of the last point added to
        // the avoider.
        double largestBaseSoFar = -99999999.;
        
        // Pixels per age unit. For example, height 600 over ages 0 to 100 gives 6, so a block from
        // 20 to 30 spans pixels 120 to 180.
        double unitToAgeFactor = height / (settings.baseAge - settings.topAge);
        double ageLabelHeight = 0;
        
        // ageLabelHeight stays 0 unless age labels are drawn. It is passed to ca.add and
        // subtracted from the label box height in drawItem.
        if (drawAgeLabel) {
            FontMetrics fm = ig.getFontMetrics(fonts.getFont(1));
            ageLabelHeight = fm.getAscent();
        }
        CollisionAvoider ca;
        String pLabel;
        // The text width passed here excludes the reserved sides; for example a 100-pixel column
        // leaves 100 - 2*10 = 80 pixels.
        ca = new CollisionAvoider(0, height, LINE_WIDTH, width, width-2*crunchOneSideSpaceUse);
        ca.setAllowFlip(this.autoFlip);
        
        while (iter.hasNext() &&
                !settings.isBelow(largestBaseSoFar)) {
            p = (ZCDatapoint) iter.next();
            
            //if point is above range, set the pointTopAge and continue;
            if (settings.isAbove(p.baseAge)) {
                // The point is not drawn, but its base is kept as the true top age of the next
                // block.
                pointTopAge = p.baseAge;
                continue;
            }
//          else add it to the collisionAvoider
            
            largestBaseSoFar = p.baseAge;
            
//          If the base of the point is below the base of the drawing area,
//          (or we're at the base)
//          then we will have to crunch the box
            baseAge = Math.min(p.baseAge, settings.baseAge);
            // Breaker points, the TOP rows, get an empty label so no text is laid out for them.
            pLabel = p.label;
            if (p.breaker) {
                pLabel = "";
            }
            
            // The pixel top comes from topAge, which is settings.topAge for the first block, so
            // that block starts at pixel 0. The pixel base comes from the base clamped to the
            // drawing area. The unclamped ages pointTopAge and p.baseAge travel with the node.
            ca.add(p, unitToAgeFactor * (topAge - settings.topAge),
                    unitToAgeFactor * (baseAge - settings.topAge),
                    pointTopAge, p.baseAge,
                    ig.getSWI(new RichText(pLabel, fileInfo), fonts.getFont(3), orientation),
                    ageLabelHeight);
            
            // The next block starts where this one was clamped to end.
            topAge = baseAge;
            pointTopAge = baseAge;
        }
        //if the data ended before the base of the drawing area,
        // close the last block with a breaker at the base
        if (!settings.isBelow(largestBaseSoFar)) {
            // Closes the last block with a synthetic breaker labeled TOP that spans from
            // largestBaseSoFar to settings.baseAge. The TOP label makes both label passes below
            // drop it from the node list.
            p = new ZCDatapoint();
            p.baseAge = settings.baseAge;
            p.breaker = true;
            p.label = "TOP";
            ca.add(p, unitToAgeFactor * (largestBaseSoFar - settings.topAge),
                    unitToAgeFactor  * (settings.baseAge - settings.topAge),
                    pointTopAge, p.baseAge,
                    ig.getSWI(new RichText(p.label, fileInfo), fonts.getFont(3), orientation));
        }

        // Sorts the nodes with the comparator CollisionAvoider.Node supplies, then removes each
        // node in turn and adds it back only if it is kept and its label is not TOP. A kept node
        // carries the nodes skipped before it in mergedNodes. currBase holds the pixel base of the
        // last kept node and starts at 0.
        if (BLOCK_PRIORITY_SET || settings.enPriority) {
            CollisionAvoider.Node[] ageN =  new CollisionAvoider.Node[ca.getNumNodes()];
            Vector<CollisionAvoider.Node> skippedNodes = new Vector<>();
            Collections.sort(ca.nodeVector, new CollisionAvoider.Node());	//sort nodes
            ca.nodeVector.toArray(ageN);						//nodes to array
            double currBase = 0;
            String mergedLabel;
            StringWrappingInfo currSWI;
            double ageHeight;
            double uncertaintyHeight;
            double spaceAvailable;
            //based on priority, nodes to be merged.
            for (int i=0; i<ageN.length; i++)
            {
                ca.nodeVector.remove(ageN[i]);
                mergedLabel = ageN[i].dp.label;
                if (skippedNodes != null && skippedNodes.size()>0)
                    mergedLabel = skippedNodes.get(0).dp.label + "  -  " + ageN[i].dp.label;
                currSWI = ig.getSWI(new RichText(mergedLabel, fileInfo),
                        fonts.getFont(3),
                        orientation);
                // The label is wrapped to the full column width to measure how many lines it
                // needs.
                currSWI.wrap(width);

                ageHeight = fonts.getFont(1).getSize();
                uncertaintyHeight = fonts.getFont(1).getSize();

                // The needed height is font height times wrapped lines, plus room for an age or
                // uncertainty label. Both of those use the size of font 1. For example, two
                // 12-pixel lines plus a 10-point age label need 34, so a node with 30 pixels below
                // currBase lacks room.
                spaceAvailable = currSWI.getFontHeight() * currSWI.getNumLines();
                if ( drawAgeLabel && !drawUncertaintyLabel) {
                    spaceAvailable += ageHeight;
                } else if (!drawAgeLabel &&  drawUncertaintyLabel) {
                    spaceAvailable += uncertaintyHeight;
                } else if ( drawAgeLabel &&  drawUncertaintyLabel) {
                    spaceAvailable += Math.max(ageHeight,uncertaintyHeight);
                }

                // a low-priority block without room for its label is skipped and merged into a later block
                if (ageN[i].origBase - currBase < spaceAvailable &&
                        ageN[i].dp.priority < 2 && ageN[i].dp.label.compareToIgnoreCase("TOP") != 0)
                {
                    // For example, with A (priority 0, no room), B (priority 0, no room) and C
                    // (priority 2): A is skipped because the next node has low priority, and B is
                    // skipped because the previous one does. C then gets the label "A  -  C" and
                    // mergedNodes [A, B]. A low-priority node without low-priority neighbors falls
                    // through and is kept.
                    skippedNodes.add(ageN[i]);
                    if ((i>0 && ageN[i].dp.priority != 1 && ageN[i-1].dp.priority<2) ||
                            (i < (ageN.length-1) && ageN[i+1].dp.priority<2)) {
                        continue;
                    }
                }

                // Kept node: its merged label and the skipped list are attached, the list is
                // cleared, and currBase moves to its base.
                ageN[i].swi = currSWI;
                ageN[i].mergedNodes = new Vector<>();
                ageN[i].mergedNodes.addAll(skippedNodes);
                skippedNodes.removeAllElements();
                currBase = ageN[i].origBase;

                try{
                	
                    // Nodes labeled TOP, including the synthetic closing block, are not added
                    // back, so they are not drawn in this mode.
                    if (ageN[i].dp.label.compareToIgnoreCase("TOP") != 0) {
                        ca.nodeVector.add(ageN[i]);
                    }
                }
                catch (Exception e)
                {
                    System.out.println(e.getMessage());
                }
            }
        } else if (settings.enHideBlockLable) {
            // Runs the same sort and room test, but a low-priority block that lacks room keeps its
            // place with an empty label instead of being merged. currBase therefore advances at
            // every node.
            CollisionAvoider.Node[] ageN =  new CollisionAvoider.Node[ca.getNumNodes()];
            Collections.sort(ca.nodeVector,new CollisionAvoider.Node());
            ca.nodeVector.toArray(ageN);
            double currBase = 0;
            String currLabel;
            StringWrappingInfo currSWI;
            double ageHeight;
            double uncertaintyHeight;
            double spaceAvailable;

            for (int i=0; i<ageN.length; i++)
            {
                ca.nodeVector.remove(ageN[i]);
                currLabel = ageN[i].dp.label;
                currSWI = ig.getSWI(new RichText(currLabel,fileInfo), fonts.getFont(3), orientation);
                currSWI.wrap(width);

                ageHeight = fonts.getFont(1).getSize();
                uncertaintyHeight = fonts.getFont(1).getSize();

                spaceAvailable = currSWI.getFontHeight() * currSWI.getNumLines();
                if ( drawAgeLabel && !drawUncertaintyLabel) {
                    spaceAvailable += ageHeight;
                } else if (!drawAgeLabel &&  drawUncertaintyLabel) {
                    spaceAvailable += uncertaintyHeight;
                } else if ( drawAgeLabel &&  drawUncertaintyLabel) {
                    spaceAvailable += Math.max(ageHeight,uncertaintyHeight);
                }

                if (ageN[i].origBase - currBase < spaceAvailable &&
                        ageN[i].dp.priority < 2 && ageN[i].dp.label.compareToIgnoreCase("TOP") != 0) {
                    currLabel = "";
                }
                // The SWI is rebuilt from the label, which may now be empty, and is left unwrapped
                // for the later layout.
                currSWI = ig.getSWI(new RichText(currLabel,fileInfo), fonts.getFont(3), orientation);
                ageN[i].swi = currSWI;
                currBase = ageN[i].origBase;

                try{

                    if (ageN[i].dp.label.compareToIgnoreCase("TOP") != 0) {
                        ca.nodeVector.add(ageN[i]);
                    }
                }
                catch (Exception e)
                {
                    System.out.println(e.getMessage());
                }
            }
        }

        // Runs only after all nodes are added and filtered; drawItem then reads each node's
        // calcTop and calcBase.
        ca.pack();
        drawItems(ig, startx, starty, width, height, settings, ca, 0, ca.getNumNodes()-1, ageLabelHeight);
        
        // Overlays are drawn last so they sit over the blocks.
        drawOverlays(ig, startx, starty, width, height, settings);
    }
    
    
    
    /**
     * Draws from the last index down to the first. With no nodes, drawData passes -1 as last, so
     * nothing is drawn.
     */
    public void drawItems(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings, CollisionAvoider ca, int first, int last, double ageLabelHeight)
    {
        if (last < first)
            return;
        for (int cur = last; cur>=first; cur--) {
            CollisionAvoider.Node n = ca.getAt(cur);
            drawItem(ig, startx, starty, width, height, settings, n, ageLabelHeight);
        }
        
    }
    
    protected void drawItem(ImageGenerator ig, double startx, double starty,
            double width, double height,
            Settings settings, CollisionAvoider.Node node, double ageLabelHeight)
    {
        Color c = null;
        ZCDatapoint p = (ZCDatapoint) node.dp;

        // The 12 vertices run clockwise. Points 0 to 5 form the top edge, with the middle pushed
        // down to calcTop, and points 6 to 11 form the bottom edge, with the middle raised to
        // calcBase. For a 100-pixel column with default margins, x is 0, 5, 9, 91, 95 and 100 on
        // each edge.
        double[] tabX = new double[12];
        double[] tabY = new double[12];
        double[] baselineX = new double[6];
        double[] baselineY = new double[6];
        String fillStyle = "stroke-width: 0; fill: none;";

        
        // if this datapoint has a color, or if not,
        // this data column has a color but it is not "endingpoint terminator"
        //start drawing box part
        if (((color != null) && !p.breaker) || (p.color != null)) {
            c = p.color;
            if (c==null && color.useNamed) {
                if (p != null) {
                    c=color.getColor(p.label);
                }
                if (c == null && p != null) {
                    c=color.getColor(p.popup);
                }
            }
            if (c==null) {
                c=color.getColor(node.origTopAge, node.origBaseAge);
                
            }
            
            if (c!=null) {
                fillStyle = Coloring.getStyle(c);
            }
        }

        //these lines do the box
        //left
        tabX[11] = tabX[0] = startx;
        //left jut
        tabX[10] = tabX[1] = startx+crunchOuterMargin;
        //left ascent
        tabX[9] = tabX[2] = startx+crunchOuterMargin+crunchAscendWidth;
        //right ascent
        tabX[8] = tabX[3] = startx+width-(crunchOuterMargin+crunchAscendWidth);
        //right jut
        tabX[7] = tabX[4] = startx+width-crunchOuterMargin;
        //right
        tabX[6] = tabX[5] = startx+width;
        
        //make sure the top polygon border will be within the block rectangle
        double max = Math.max(starty + node.origTop, starty);
        // The top is clamped to starty, so a block that begins above the drawing area is not drawn
        // above it.
        tabY[5] = tabY[4] = tabY[1] = tabY[0] = max;
        
        //with block priority, the box starts at the top of the first merged block
        if ((BLOCK_PRIORITY_SET || settings.enPriority) && node.mergedNodes != null && node.mergedNodes.size()>0) {
            // In priority mode the polygon reaches up to the first merged block's top, so merged
            // blocks fill as one.
            max = Math.max(starty+node.mergedNodes.get(0).origTop,starty);
            tabY[5] = tabY[4] = tabY[1] = tabY[0] = max;
        }

        tabY[2] = tabY[3] = starty+node.calcTop;
        tabY[9] = tabY[8] = starty+node.calcBase;
        //make sure the bottom polygon will be within the block rectangle
        double min = Math.min(starty+node.origBase, starty+height);
        // The bottom is clamped to the drawing area's lower edge.
        tabY[6] = tabY[7] = tabY[10] = tabY[11] = min;
        ig.drawPolygon(tabX, tabY,((isIntervalCol) ? LINE_STYLE_FOR_INTERVAL_COL : LINE_STYLE) + fillStyle);
        
        //draw the bottom of the box
        if (!settings.isBelow(node.origBaseAge)) {
            // The base line is drawn only when settings.isBelow is false for the node's base age.
            int lineWave = 3;
            int lineStartPos = 0;
            
            // Draws a sine wave 3 pixels high along the bottom edge. x steps by pi/6, about 0.52
            // pixels, giving 12 samples per 6.28-pixel period and about 191 points for a 100-pixel
            // column. The wave runs straight across the full width and does not follow the notch.
            if (p.lineType == Datapoint.WAVY_LINE && p.value==null) {
                java.util.Vector X = new java.util.Vector();
                java.util.Vector Y = new java.util.Vector();
                double y = tabY[11];
                for (double i=lineStartPos; i<width; i+=Math.PI/6.0) {
                    X.add(new Double(startx + i));                         //X changes steadily
                    Y.add(new Double(y + lineWave*Math.sin(i)));                      //Y changes sinusoidally with freq 1
                }
                double[] xs = Util.getDoubleArray(X);
                double[] ys = Util.getDoubleArray(Y);

                ig.drawPolyline(xs, ys,
                        ((isIntervalCol) ? LINE_STYLE_FOR_INTERVAL_COL : LINE_STYLE) + "fill:none; " +
                        Settings.getStroke((p==null)?Datapoint.SOLID_LINE:p.lineType));

            } else {
                // The six-point line traces the bottom notch, rising from the outer edges to
                // calcBase between the ascents.
                baselineX[0] = tabX[11];
                baselineX[1] = tabX[10];
                baselineX[2] = tabX[9];
                baselineX[3] = tabX[8];
                baselineX[4] = tabX[7];
                baselineX[5] = tabX[6];

                baselineY[0] = baselineY[1] = baselineY[4] = baselineY[5] = tabY[11];
                baselineY[2] = baselineY[3] = tabY[9];

                ig.drawPolyline(baselineX, baselineY,
                        ((isIntervalCol) ? LINE_STYLE_FOR_INTERVAL_COL : LINE_STYLE) + "fill:none; " +
                        Settings.getStroke((p==null)?Datapoint.SOLID_LINE:p.lineType));
            }
        }
        // interval columns get no text or popups
        if (isIntervalCol) return;

        //now draw text and popup

        //do not draw text for endingpoint terminator
        if ((node.dp == null) || !node.dp.breaker) {
        	//adding space for age and percent uncertainty label
            double sx = startx+crunchOneSideSpaceUse;
            // The text box is inset by the reserved side space, for example x + 10 and width 80 in
            // a 100-pixel column. When the computed span lies within the original span, the full
            // width is used and the label is rewrapped to fit it.
            double wx = width-(crunchOneSideSpaceUse*2);
            if ((node.calcBase <= node.origBase) &&
                    (node.calcTop >= node.origTop)) {
                sx = startx;
                wx = width;
                //rewrap label
                node.swi.rewrap(width);
            }
        	
            // The box height leaves out ageLabelHeight so the label does not run into the age
            // label.
            ig.drawString(node.swi,
                    sx,
                    node.calcTop+starty,
                    wx, node.getCalcHeight()- ageLabelHeight,
                    2,
                    node.calcTop+starty,
                    10, c);

            // The age label uses font 1 and the uncertainty label font 2. They are drawn 10 pixels
            // in from the text start and after the age label plus 15 pixels; for example, with sx
            // 10 and an age label 30 wide, at 20 and 55.
            StringWrappingInfo ageLabel = ig.getSWIOneLine(getAgeLabel(node.origBaseAge,node.dp.isAgeInteger),
                    fonts.getFont(1), StringWrappingInfo.NORMAL, fileInfo);
            StringWrappingInfo uncertaintyLabel = ig.getSWIOneLine(getUncertaintyLabel(node),
                    fonts.getFont(2), StringWrappingInfo.NORMAL, fileInfo);
            if (drawAgeLabel) {
                ig.drawString(ageLabel,
                        sx+10.0,
                        node.calcTop+starty,
                        20.0, node.getCalcHeight()-LINE_WIDTH,
                        3,
                        node.calcTop+starty,
                        10, c);
            }
            if (drawUncertaintyLabel) {
                ig.drawString(uncertaintyLabel,
                        sx+ageLabel.getWidth()+5+10.0,
                        node.calcTop+starty,
                        20.0, node.getCalcHeight()-LINE_WIDTH,
                        3,
                        node.calcTop+starty,
                        10, c);
            }
        }
        //draw popup
        if (settings.doPopups) {
            // Popup HTML lists every merged node in priority mode, then this point; a null popup
            // becomes a single space. A half-transparent red copy of the polygon marks the popup
            // area, and the grouping push must be matched by the pop below.
            ig.pushGrouping();
            String popupData = "";
            CollisionAvoider.Node currNode;
            
            
            if (BLOCK_PRIORITY_SET || settings.enPriority)
            {
                for (int i=0; i<node.mergedNodes.size(); i++)
                {
                    currNode = node.mergedNodes.get(i);
                    popupData += "<h3><u>"+currNode.dp.label+" ( Age: " + currNode.dp.baseAge +" )</u></h3>" + (node.mergedNodes.get(i).dp.popup == null ? " " : node.mergedNodes.get(i).dp.popup) +"<br/><br/><HR NOSHADE> ";
                }
            }
            popupData += "<h3><u>"+p.label+" ( Age: " + p.baseAge +" ) </u></h3>" + (p.popup == null ? " " : p.popup)+"<br/><br/><HR NOSHADE> ";

            ig.doPopupThings(popupData, fileInfo);
            ig.drawPolygon(tabX, tabY, "stroke-width: 0; opacity: 0.5; fill: red;");

            ig.popGrouping();
        }
    }
	
    /**
     * The base settings are read first; names match ignoring case. Orientation comes from an
     * attribute, and any value other than "vertical" gives NORMAL. The other values come from text
     * content: Boolean.valueOf gives false for anything but "true", and Integer.parseInt throws
     * NumberFormatException on non-numeric text.
     */
    public void readOneSetting(Element setting, Settings settings) {
        super.readOneSetting(setting, settings);
        String name = setting.getAttribute("name");
        if (name == null) {
            return;
        } else if (name.compareToIgnoreCase("orientation") == 0) {
            String orient = setting.getAttribute("orientation");
            if (orient.compareToIgnoreCase("vertical")==0){
                this.orientation = StringWrappingInfo.VERTICAL;
            } else {
                this.orientation = StringWrappingInfo.NORMAL;
            }
        } else if (name.compareToIgnoreCase("autoFlip") == 0) {
            autoFlip = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
        } else if (name.compareToIgnoreCase("crunchOuterMargin") == 0) {
            crunchOuterMargin = Integer.parseInt(Settings.getNodeTextContent(setting));
        } else if (name.compareToIgnoreCase("crunchInnerMargin") == 0) {
            crunchInnerMargin = Integer.parseInt(Settings.getNodeTextContent(setting));
        } else if (name.compareToIgnoreCase("crunchAscendWidth") == 0) {
            crunchAscendWidth = Integer.parseInt(Settings.getNodeTextContent(setting));
        } else if (name.compareToIgnoreCase("crunchOneSideSpaceUse") == 0) {
            crunchOneSideSpaceUse = Integer.parseInt(Settings.getNodeTextContent(setting));
        }
    }

    /**
     * Mirrors readOneSetting. The current crunch sizes are written, including the smaller set if
     * drawData has switched to it. Orientation goes on an attribute of an empty setting, which is
     * where readOneSetting looks for it.
     */
    public void writeSettings(Element element, Document doc) {

        super.writeSettings(element, doc);

        element.appendChild(Settings.createSimpleSetting(doc, "crunchOuterMargin", ""+crunchOuterMargin));
        element.appendChild(Settings.createSimpleSetting(doc, "crunchInnerMargin", ""+crunchInnerMargin));
        element.appendChild(Settings.createSimpleSetting(doc, "crunchAscendWidth", ""+crunchAscendWidth));
        element.appendChild(Settings.createSimpleSetting(doc, "crunchOneSideSpaceUse", ""+crunchOneSideSpaceUse));
        element.appendChild(Settings.createSimpleSetting(doc, "autoFlip", ""+autoFlip));
        Element orientE = Settings.createSimpleSetting(doc, "orientation", "");
        if (orientation == StringWrappingInfo.VERTICAL) {
            orientE.setAttribute("orientation", "vertical");
        } else {
            orientE.setAttribute("orientation", "normal");
        }
        element.appendChild(orientE);
    }

    /** Converts the internal data into a String that could
     * be read back by fromString to recreate the internal data array.*/
    public void write(Writer w) throws IOException {
        // Each point becomes one tab-separated row ending in CRLF. For example, label Jurassic,
        // base 145.0, dashed, no popup gives "\tJurassic\t145.0\tdashed\t\r\n".
        writeHeader(w, "block");
        //write out table
        ZCDatapoint dp;
        String label;
        for (Iterator iter=getData(); iter.hasNext(); ) {
            dp = (ZCDatapoint) iter.next();

            if (dp.breaker) {
                // Breaker rows are written as TOP with their base age and nothing else.
                w.write("\tTOP\t"+Double.toString(dp.baseAge)+"\t\r\n");
                continue;
            }
            
            label = dp.label;
            
            if (label == null || label.length() < 1) {
                // An empty or null label becomes a space so the row keeps its fields.
                label=" ";
            }
            w.write("\t"+label+"\t"+Double.toString(dp.baseAge)+"\t");

            switch (dp.lineType) {
                case Datapoint.SOLID_LINE:
                    w.write("solid\t");
                    break;
                case Datapoint.DASHED_LINE:
                    w.write("dashed\t");
                    break;
                case Datapoint.DOTTED_LINE:
                    w.write("dotted\t");
                    break;
                default:
                    // Any line type other than the three named leaves the field empty, ending at
                    // this tab.
                    w.write('\t');
                    break;
            }

            if (dp.popup!=null) {
                writeRichText(w, dp.popup);
            }
            w.write("\r\n");
        }
        writeOverlaysAndUnderlays(w);
    }

	/**
	 * @param which
	 *            The number of the series to create a model for.
	 * @return The series, created as a complete model that can respond to all
	 *         editor functions, or null if an out-of-range number was given.
	 */
	public DataSeries getSeriesModel(int which) {
		// A zone column has a single series, so only index 0 gives a model, built from data and a
		// new TableInterpreter.
		if (which != 0) {
			return null;
		}
		DataSeries series = new DataSeries();
		series.setSingle(new DataSteward(data, new TableInterpreter()));
		return series;
	}

	/**
	 * An inner class for putting a ZoneColumn in the editor table.
	 */
	public class TableInterpreter extends DataColumn.TableInterpreter {
		/**
		 * The order of these columns matches the indices 0 to 3 used by getValue and setValue.
		 */
		public String[] myNames = {"Label", "Age", "Line", "Popup"};
    	public String[] myToolTips = {"The text shown at that block, or TOP to specify top", 
    			"Base of the block", "Style of line at base of block", "Text of popup window."};
		public Class[] myClasses = {String.class, Double.class,
				DataColumn.TableInterpreter.LineType.class, String.class};

		/**
		 * Points the inherited names, classes and toolTips at this column layout.
		 */
		public TableInterpreter() {
			super();
			names = myNames;
			classes = myClasses;
            toolTips = myToolTips;
		}
		
        
		/**
         * Set up the editor and renderer for the line type column.
         * 
         * @param spread
         *            The SpreadSheet object to operate on, to link to any
         *            editors and renderers.
         */
        public void registerEditorsAndRenderers(SpreadSheet spread) {
        	// The line-type column is edited through the LineType combo box and shown with the
        	// LineType renderer.
        	spread.setDefaultEditor(DataColumn.TableInterpreter.LineType.class, new DefaultCellEditor(new DataColumn.TableInterpreter.LineType().getComboBox()));
			spread.setDefaultRenderer(DataColumn.TableInterpreter.LineType.class, new DataColumn.TableInterpreter.LineType());
        }
		public Object getValue(Datapoint p, int col) {
			switch (col) {
			case 0:
				return p.label;
			case 1:
				return new Double(p.baseAge);
			case 2:
				// Solid lines, and any type other than dashed or dotted, show as an empty string.
				switch (p.lineType) {
				case Datapoint.DASHED_LINE:
					return "dashed";
				case Datapoint.DOTTED_LINE:
					return "dotted";
				default:
					return "";
				}
			case 3:
				return p.popup;
			default:
				return null;
			}
		}

		public void setValue(Datapoint p, Object value, int col) {
			// A null value becomes an empty string, so a cleared label or popup is stored as empty
			// text.
			if (value == null) {
				value = "";
			}
			switch (col) {
			case 0:
				p.label = value.toString();
	            //set breaker flag
	            if (p.label.compareTo("TOP") ==0) {
	                p.breaker = true;
	            } else {
	                p.breaker = false;
	            }

				
				break;
			case 1:
				double age = Double.NaN;
				if (value instanceof Double) {
					age = ((Double)value).doubleValue();
				}
				else
					try {
						age = Double.parseDouble(value.toString());
					} catch (Exception e) {
						age = Double.NaN;
					}

				// Text that cannot be parsed, or a NaN value, sets the age to 0; for example,
				// "abc" gives 0 and "12.5" gives 12.5.
				if (!Double.isNaN(age)) {
					p.baseAge = age;
				} else {
					p.baseAge = 0;
				}
				break;
			case 2:
				// Trimmed and matched ignoring case; anything else, blank included, becomes a
				// solid line.
				String s = value.toString().trim();
				if (s.compareToIgnoreCase("dashed") ==0) {
					p.lineType = Datapoint.DASHED_LINE;
				} else if (s.compareToIgnoreCase("dotted") ==0) {
					p.lineType = Datapoint.DOTTED_LINE;
				} else {
					p.lineType = Datapoint.SOLID_LINE;
				}
				break;
			case 3:
				p.popup = value.toString();
				break;

			}
		}
	}


}
