package datastore;

import datastore.editor.DataSeries;
import datastore.editor.DataSteward;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.Language;
import gui.LinkProcessor;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.TSCFont;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import path.ResPath;

import util.FileUtils;
import util.NumberUtils;
import util.Util;

/**
 * The point column is used for storing points and displaying them
 * in an x,y image at the proper age and value.
 */
public class PointColumn extends DataColumn {
	private static final long serialVersionUID = 1L;

	/**
	 * Options panel holding the settings which are specific to a point column.
	 */
	public class PCOptionsPanel extends JPanel implements ActionListener , ItemListener {

		private static final long serialVersionUID = 1L;

		PointColumn pc;

		public PCOptionsPanel(PointColumn pc) {
			this.pc = pc;

			// The widgets must exist before they are grouped and given listeners.
			initGUI();

			// Keeps exactly one tick style selected at a time.
			ButtonGroup tickGroup = new ButtonGroup();
			tickGroup.add(tickRect);
			tickGroup.add(tickRound);
			tickGroup.add(tickTick);

			bTicks.addItemListener(this);
			tickRect.addItemListener(this);
			tickRound.addItemListener(this);
			tickTick.addItemListener(this);
			bLine.addItemListener(this);
			lineColorChoose.addActionListener(this);
			bFill.addItemListener(this);
			colorPick.addActionListener(this);
			bSmooth.addItemListener(this);
			bBgrndGrad.addItemListener(this);
			backGradStartChoose.addActionListener(this);
			backGradEndChoose.addActionListener(this);
			bCurveGrad.addItemListener(this);
			curveGradStartChoose.addActionListener(this);
			curveGradEndChoose.addActionListener(this);
			autoWin.addActionListener(this);
			flip.addActionListener(this);
			bDrawScale.addItemListener(this);
			bFlip.addItemListener(this);

			// Runs after the listeners are attached, so any setSelected that changes a box fires
			// itemStateChanged and writes the same value back into pc. A pointType other than 1 or
			// 2 selects tickTick and so becomes 3.
			readDataFromPC();
		}

		private void initGUI() {

		try {

		GridBagLayout thisLayout = new GridBagLayout();
		thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
		thisLayout.rowHeights = new int[] {7, 7, 7, 20, 20, 20, 20, 20};
		thisLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
		thisLayout.columnWidths = new int[] {54, 74, 36, 25, 20};

		this.setPreferredSize(new java.awt.Dimension(238, 350));
		this.setLayout(thisLayout);
		{
			pointsPanel = new JPanel();
			pointsPanel.setAlignmentX(0.0f);
			BoxLayout pointsPanelLayout = new BoxLayout(pointsPanel, javax.swing.BoxLayout.X_AXIS);
			pointsPanel.setLayout(pointsPanelLayout);
			this.add(pointsPanel, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			{
				bTicks = new JCheckBox();
				pointsPanel.add(bTicks);
				bTicks.setText(Language.translate("Points:", true));
				bTicks.setLayout(null);
			}
			{
				tickRect = new JRadioButton();
				pointsPanel.add(tickRect);
				tickRect.setText("<html><img src=\"" + FileUtils.getURL(ResPath.getPath("gui.rect")).toString() + "\"</html>");
				tickRect.setLayout(null);
			}
			{
				tickRound = new JRadioButton();
				pointsPanel.add(tickRound);
				tickRound.setText("<html><img src=\"" + FileUtils.getURL(ResPath.getPath("gui.round")).toString() + "\"</html>");
				tickRound.setLayout(null);
			}
			{
				tickTick = new JRadioButton();
				pointsPanel.add(tickTick);
				tickTick.setText("<html><img src=\"" + FileUtils.getURL(ResPath.getPath("gui.tick")).toString() + "\"</html>");
				tickTick.setLayout(null);
			}
		}
		{
			bLine = new JCheckBox();
			add(bLine, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			bLine.setText(Language.translate("Line:", true));
			bLine.setLayout(null);
		}
		{
			lineColorChoose = new JButton();
			add(lineColorChoose, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lineColorChoose.setText(Language.translate("Choose", true));
			lineColorChoose.setLayout(null);
		}
		{
			lineColorPreview = new JPanel();
			BoxLayout lineColorPreviewLayout = new BoxLayout(lineColorPreview, javax.swing.BoxLayout.X_AXIS);
			add(lineColorPreview, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			lineColorPreview.setLayout(lineColorPreviewLayout);
		}
		{
			bFill = new JCheckBox();
			add(bFill, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			bFill.setText(Language.translate("Fill:", true));
			bFill.setLayout(null);
		}
		{
			colorPick = new JButton();
			add(colorPick, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			colorPick.setText(Language.translate("Choose", true));
			colorPick.setLayout(null);
		}
		{
			colorPreview = new JPanel();
			add(colorPreview, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		{
			bSmooth = new JCheckBox();
			add(bSmooth, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			bSmooth.setText(Language.translate("Smoothed", true));
			bSmooth.setLayout(null);
		}
		{
			bBgrndGrad = new JCheckBox();
			add(bBgrndGrad, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			bBgrndGrad.setText(Language.translate("BgrndGrad:", true));
			bBgrndGrad.setLayout(null);
		}
		{
			backGradStartChoose = new JButton();
			add(backGradStartChoose, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			backGradStartChoose.setText(Language.translate("Choose", true));
			backGradStartChoose.setLayout(null);
		}
		{
			backGradStartPrev = new JPanel();
			add(backGradStartPrev, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		{
			backGradEndChoose = new JButton();
			add(backGradEndChoose, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			backGradEndChoose.setText(Language.translate("Choose", true));
			backGradEndChoose.setLayout(null);
		}
		{
			backGradEndPrev = new JPanel();
			add(backGradEndPrev, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		{
			bCurveGrad = new JCheckBox();
			add(bCurveGrad, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			bCurveGrad.setText(Language.translate("CurveGrad:", true));
			bCurveGrad.setLayout(null);
		}
		{
			curveGradStartChoose = new JButton();
			add(curveGradStartChoose, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			curveGradStartChoose.setText(Language.translate("Choose", true));
			curveGradStartChoose.setLayout(null);
		}
		{
			curveGradStartPrev = new JPanel();
			add(curveGradStartPrev, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		{
			curveGradEndChoose = new JButton();
			add(curveGradEndChoose, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			curveGradEndChoose.setText(Language.translate("Choose", true));
			curveGradEndChoose.setLayout(null);
		}
		{
			curveGradEndPrev = new JPanel();
			add(curveGradEndPrev, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		{
			rangePanel = new JPanel();
			BoxLayout rangePanelLayout = new BoxLayout(rangePanel, javax.swing.BoxLayout.X_AXIS);
			rangePanel.setLayout(rangePanelLayout);
			add(rangePanel, new GridBagConstraints(0, 8, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			{
				labelRange = new JLabel();
				rangePanel.add(labelRange);
				labelRange.setText(Language.translate("Range:", true));
				labelRange.setLayout(null);
			}
			{
				tfMinWin = new JTextField("0");
				rangePanel.add(tfMinWin);
				tfMinWin.setText("0");
			}
			{
				toLabel = new JLabel();
				rangePanel.add(toLabel);
				toLabel.setText(Language.translate("to", true));
				toLabel.setLayout(null);
			}
			{
				tfMaxWin = new JTextField("1");
				rangePanel.add(tfMaxWin);
				tfMaxWin.setText("1");
			}
		}
		{
			autoFlipPanel = new JPanel();
			BoxLayout autoFlipPanelLayout = new BoxLayout(rangePanel, javax.swing.BoxLayout.X_AXIS);
			rangePanel.setLayout(autoFlipPanelLayout);
			add(autoFlipPanel, new GridBagConstraints(0, 9, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			{
				autoWin = new JButton();
				autoFlipPanel.add(autoWin);
				autoWin.setText(Language.translate("Auto", true));
				autoWin.setLayout(null);
			}
			{
				flip = new JButton();
				autoFlipPanel.add(flip);
				flip.setText(Language.translate("flip", true));
				flip.setLayout(null);
			}
		}
		{
			scalePanel = new JPanel();
			GridBagLayout scalePanelLayout = new GridBagLayout();
			scalePanelLayout.rowWeights = new double[] {0.1, 0.1};
			scalePanelLayout.rowHeights = new int[] {7, 7};
			scalePanelLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 1.0};
			scalePanelLayout.columnWidths = new int[] {7, 7, 74, 7};
			add(scalePanel, new GridBagConstraints(0, 10, 5, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			scalePanel.setLayout(scalePanelLayout);
			{
				bDrawScale = new JCheckBox();
				scalePanel.add(bDrawScale, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				bDrawScale.setText(Language.translate("Show Scale:", true));
				bDrawScale.setLayout(null);
			}
			{
				scaleStartLabel = new JLabel();
				scalePanel.add(scaleStartLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				scaleStartLabel.setText(Language.translate("Start:", true));
				scaleStartLabel.setLayout(null);
			}
			{
				tfScaleStart = new JTextField();
				scalePanel.add(tfScaleStart, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				tfScaleStart.setText("0");
			}
			{
				scaleStepLabel = new JLabel();
				scalePanel.add(scaleStepLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				scaleStepLabel.setText(Language.translate("Step:", true));
				scaleStepLabel.setLayout(null);
			}
			{
				tfScaleStep = new JTextField();
				scalePanel.add(tfScaleStep, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				tfScaleStep.setText("1");
			}
			{
				bFlip = new JCheckBox();
				scalePanel.add(bFlip, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				bFlip.setText(Language.translate("Flipped", true));
				bFlip.setLayout(null);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		private JPanel pointsPanel;
		private JPanel autoFlipPanel;
		private JCheckBox bTicks;
		private JRadioButton tickTick;
		private JCheckBox bSmooth;
		private JTextField tfMaxWin;
		private JButton colorPick;
		private JPanel lineColorPreview;
		private JButton lineColorChoose;
		private JPanel colorPreview;
		private JTextField tfScaleStep;
		private JTextField tfScaleStart;
		private JLabel scaleStepLabel;
		private JLabel scaleStartLabel;
		private JCheckBox bDrawScale;
		private JCheckBox bFlip;
		private JButton autoWin;
		private JButton flip;
		private JLabel toLabel;
		private JTextField tfMinWin;
		private JLabel labelRange;
		private JPanel rangePanel;
		private JCheckBox bFill;
		private JCheckBox bBgrndGrad;
		private JCheckBox bCurveGrad;
		private JCheckBox bLine;
		private JRadioButton tickRound;
		private JRadioButton tickRect;
		private JPanel scalePanel;
		private JButton backGradStartChoose;
		private JButton backGradEndChoose;
		private JButton curveGradStartChoose;
		private JButton curveGradEndChoose;
		private JPanel backGradStartPrev;
		private JPanel backGradEndPrev;
		private JPanel curveGradStartPrev;
		private JPanel curveGradEndPrev;
		private JPanel gradientPanel;

		public void readTextFieldsFromColumn() {

			// Refreshes columnName, which the Strontium check reads.
			refreshColumnName();
			NumberFormat nf = NumberFormat.getNumberInstance();
			// Grouping is off because readers only turn commas into dots. 1234.5 must not come out
			// as 1,234.5, which would become 1.234.5 and fail to parse.
			nf.setGroupingUsed(false);
			nf.setMinimumFractionDigits(0);

			if (PointColumn.this.columnName != null && PointColumn.this.columnName.contains("Strontium")) {
				nf.setMaximumFractionDigits(4);
				tfMinWin.setText(nf.format(pc.minWindow));
				tfMaxWin.setText(nf.format(pc.maxWindow));
				tfScaleStart.setText(nf.format(pc.scaleStart));
				tfScaleStep.setText(nf.format(pc.scaleStep));
			} else {
				tfMinWin.setText(nf.format(pc.minWindow));
				tfMaxWin.setText(nf.format(pc.maxWindow));
				tfScaleStart.setText(nf.format(pc.scaleStart));
				tfScaleStep.setText(nf.format(pc.scaleStep));
			}
		}

		public void doGraying() {
			boolean enTicks = bTicks.isSelected();
			tickRect.setEnabled(enTicks);
			tickRound.setEnabled(enTicks);
			tickTick.setEnabled(enTicks);
			boolean enFill = bFill.isSelected();
			colorPick.setEnabled(enFill);
			colorPreview.setEnabled(enFill);
			boolean enLine = bLine.isSelected();
			lineColorChoose.setEnabled(enLine);
			lineColorPreview.setEnabled(enLine);

			boolean enScale = bDrawScale.isSelected();
			tfScaleStart.setEnabled(enScale);
			tfScaleStep.setEnabled(enScale);
			scaleStartLabel.setEnabled(enScale);
			scaleStepLabel.setEnabled(enScale);

			// An overlay of a point column takes its window and scale from the parent's panel, so
			// these fields stay disabled whatever bDrawScale says.
			if (overlayParent != null && overlayParent instanceof PointColumn) {
				tfScaleStart.setEnabled(false);
				tfScaleStep.setEnabled(false);
				scaleStartLabel.setEnabled(false);
				scaleStepLabel.setEnabled(false);
				tfMinWin.setEnabled(false);
				tfMaxWin.setEnabled(false);
			}
		}

		public void readDataFromPC() {

			bTicks.setSelected(pc.drawPoints);
			bLine.setSelected(pc.drawLine);
			bSmooth.setSelected(pc.drawSmooth);
			bFill.setSelected(pc.drawFill);
			bBgrndGrad.setSelected(pc.drawBgrndGradient);
			bCurveGrad.setSelected(pc.drawCurveGradient);

			switch(pc.pointType) {
			case 1:
				tickRect.setSelected(true);
				break;
			case 2:
				tickRound.setSelected(true);
				break;
			default:
				tickTick.setSelected(true);
				break;
			}

			colorPreview.setBackground(pc.fillColor);
			lineColorPreview.setBackground(pc.lineColor);
			backGradStartPrev.setBackground(pc.backGradStart);
			backGradEndPrev.setBackground(pc.backGradEnd);
			curveGradStartPrev.setBackground(pc.curveGradStart);
			curveGradEndPrev.setBackground(pc.curveGradEnd);
			bDrawScale.setSelected(pc.drawScale);
			bFlip.setSelected(pc.flipScale);
			// Comes after bFlip.setSelected. Turning bFlip on fires the handler that swaps the
			// range fields, and this call restores them from the column.
			readTextFieldsFromColumn();
			doGraying();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == autoWin) {
				Interval magInt = pc.getMinMaxMag();
				// Same margin rule as addData, but over this column together with its overlays and
				// underlays. Mags 0..100 give margin 10 and window -5..105, and autoScale then
				// sets the step to 110 * 0.2 = 22.
				double margin = (magInt.max - magInt.min) * MARGIN;
				pc.minWindow = magInt.min - margin / 2;
				pc.maxWindow = magInt.max + margin / 2;
				pc.autoScale();
				readTextFieldsFromColumn();
			}  else if (source == flip) {
                // Toggling bFlip fires itemStateChanged, which does the swap.
                bFlip.setSelected(!bFlip.isSelected());
			}   else if (source == colorPick) {
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Graph's Fill Color", true), pc.fillColor);
				// showDialog returns null on cancel, leaving the colour unchanged.
				if (chosenColor != null) {
					pc.fillColor = chosenColor;
					colorPreview.setBackground(chosenColor);
				}
			} else if (source == lineColorChoose) {
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Graph's Line Color", true), pc.lineColor);
				if (chosenColor != null) {
					pc.lineColor = chosenColor;
					lineColorPreview.setBackground(lineColor);
				}
			} else if (source == backGradStartChoose) {
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.backGradStart);
				if (chosenColor != null) {
					pc.backGradStart = chosenColor;
					backGradStartPrev.setBackground(backGradStart);
				}
			} else if (source == backGradEndChoose) {
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.backGradEnd);
				if (chosenColor != null) {
					pc.backGradEnd = chosenColor;
					backGradEndPrev.setBackground(backGradEnd);
				}
			} else if (source == curveGradStartChoose) {
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.curveGradStart);
				if (chosenColor != null) {
					pc.curveGradStart = chosenColor;
					curveGradStartPrev.setBackground(curveGradStart);
				}
			} else if (source == curveGradEndChoose) {
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.curveGradEnd);
				if (chosenColor != null) {
					pc.curveGradEnd = chosenColor;
					curveGradEndPrev.setBackground(curveGradEnd);
				}
			}
		}

		@Override
		public void itemStateChanged(ItemEvent ie) {
			Object source = ie.getSource();
			if (source == bTicks) {
				pc.drawPoints = bTicks.isSelected();
				doGraying();
			} else if (source == bLine) {
				pc.drawLine = bLine.isSelected();
				doGraying();
			} else if (source == bBgrndGrad) {
				pc.drawBgrndGradient = bBgrndGrad.isSelected();
			} else if (source == bCurveGrad) {
				pc.drawCurveGradient = bCurveGrad.isSelected();
			} else if (source == bSmooth) {
				pc.drawSmooth = bSmooth.isSelected();
			} else if (source == bFill) {
				pc.drawFill = bFill.isSelected();
				doGraying();
			} else if (source == tickRect) {
				// These codes match readDataFromPC and writeSettings: 1 rect, 2 round, 3 tick.
				pc.pointType = 1;
			} else if (source == tickRound) {
				pc.pointType = 2;
			} else if (source == tickTick) {
				pc.pointType = 3;
			} else if (source == bDrawScale) {
				pc.drawScale = bDrawScale.isSelected();
				doGraying();
				System.out.println(pc.drawScale);
			} else if (source == bFlip) {
				// Swaps the range text, with commas turned to dots, rather than pc's fields;
				// minWindow and maxWindow follow when readTextFieldsFromPanel next runs. Every
				// toggle of bFlip swaps once.
				String minRange = tfMinWin.getText();
				if (minRange.contains(",")) {
					minRange = minRange.replace(",", ".");
				}
				String maxRange = tfMaxWin.getText();
				if (maxRange.contains(",")) {
					maxRange = maxRange.replace(",", ".");
				}
				tfMinWin.setText(maxRange);
				tfMaxWin.setText(minRange);
				pc.flipScale = bFlip.isSelected();
			}
		}
	}

	/**
	 * Whether to draw the points of the data set
	 */
	public boolean drawPoints = true;

	/**
	 * The constant representing the type of point to draw on the image:
	 * 1 for a rectangle, 2 for a round circle, anything else for a tick.
	 */
	public int pointType = 1;

	/**
	 * True if a line should be drawn.
	 */
	public boolean drawLine = true;

	/**
	 * The color for the lines connecting the points. Only used if drawLine is true.
	 */
	public Color lineColor = new Color(0, 0, 0);

	/**
	 * True if the lines connecting the points are to be drawn smooth.
	 */
	public boolean drawSmooth = true;

	/**
	 * True if the area under the point line is to be filled.
	 */
	public boolean drawFill = true;
	/**
	 * True if the background should be filled with a gradient
	 */
	public boolean drawBgrndGradient = false;
	/**
	 * True if the area under the point line should be filled with the gradient
	 */
	public boolean drawCurveGradient = false;
	/**
	 * The color by which area under the point line is to be filled.
	 */
	public Color fillColor = new Color(64, 233, 191);

	/**
	 * Which side the x0 y0 point is on, left or right.
	 */
	public int side = RISE_RIGHT;

	/**
	 * Whether to set the minWindow and maxWindow upon loading data.
	 */
	public boolean doNotSetWindowAuto = false;

	/**
	 * The minWindow is the magValue of the leftmost point in the image
	 */
	public double minWindow = 0.0;

	/**
	 * The maxWindow is the magValue of the rightmost point in the image.
	 */
	public double maxWindow = 0.0;

	/**
	 * These values are set as data is read in, and callers
	 * can access to find out what the mag range of the data is, etc.
	 */
	public double maxMag = Double.NEGATIVE_INFINITY;
	/**
	 * These values are set as data is read in, and callers
	 * can access to find out what the mag range of the data is, etc.
	 */
	public double minMag = Double.POSITIVE_INFINITY;

	/**
	 * Controls whether scale will be shown along the top of points
	 */
	public boolean drawScale = false;
	/**
	 * Controls whether to put scale downwards or upwards
	 */
	public boolean flipScale = false;

	/**
	 * Determin where the scale starts on the left (or right) side of the screen
	 */
	public double scaleStart = 0.0;
	/**
	 * The distance between ticks, in mag units.
	 */
	public double scaleStep = 1.0;
	/** How long ticks will go above the top of the graph */
	public static final double scaleTickLength = 5;

	/**
	 * The constant for which side the y axis will rise from as y values
	 * increase.
	 */
	public static final int RISE_LEFT = 1;

	/**
	 * The constant for which side the y axis will rise from as y values
	 * increase.
	 */
	public static final int RISE_RIGHT = 2;

	/**
	 * The default size for the scale step.
	 * This is set as the default value for setting autoScale.
	 * This value is proportional to the width of the window
	 */
	public static final double SCALE_DEFAULT_STEP_RATIO = 0.2;

	/**
	 * The default style of ticks underneath scale text
	 */
	public static final String SCALE_TICK_STYLE = "stroke-width: 1; stroke: black; fill: none;";

	/**
	 * Margin between text labels and ticks
	 */
	public static final double SCALE_TICK_LABEL_MARGIN = 1;
	/**
	 * Margin between header and scale labels
	 */
	public static final double SCALE_LABEL_TITLE_MARGIN = 2;

	/**
	 * Margin between neighbouring scale labels
	 */
	public static final double SCALE_LABEL_TEXT_MARGIN = 2;

	/** Fraction of the mag range left as room around points */
	public static final double MARGIN = 0.1;

	/**
	 * The style used by the point lines
	 */
	public static final String POINT_LINE_STYLE = "stroke-width: 1; fill: none;";
	/**
	 * The style of the dashed line
	 */
	public static final String DASHED_LINE_STYLE = "stroke-dasharray:7,4; opacity: 2; fill: none;";

	public static final String DOTTED_LINE_STYLE = "stroke-dasharray:2,2; opacity: 2; fill: none;";

	/**
	 * The name of the column, as returned by getColName()
	 */
	public String columnName;

	/**
	 * The color of the upper end of the background grad
	 */
	public Color backGradStart = new Color(0, 0, 0);

	/**
	 * The color of the lower end of the background grad
	 */
	public Color backGradEnd = new Color(255, 255, 255);

	/**
	 * The color of the upper end of the curve grad
	 */
	public Color curveGradStart = new Color(0, 0, 0);

	/**
	 * The color of the lower end of the curve grad
	 */
	public Color curveGradEnd = new Color(255, 255, 255);

	/**
	 * Create a new point column
	 * @param colName the caption of the column
	 */
	public PointColumn(String colName) {
		super(colName);

		iconPath=ResPath.getPath("icons.col_icon_point");
		setColor(new Coloring(Color.white));
	}

	/**
	 * Extract the mag value from a point.
	 *
	 * @param p the point whose mag we'd like to get
	 */
	public static double getMag(Datapoint p) {
		// Casts value to Double, so every point in this column must carry a Double; anything else
		// throws ClassCastException.
		return ((Double)p.value).doubleValue();
	}

	/**
	 * Stores the name of this column in columnName.
	 */
	public void refreshColumnName() {
		columnName = super.getColName();
	}

	/**
	 * Adds a datapoint to this column.
	 * The values maxMag and minMag are updated after reading
	 * each point so as to get an automatic scale for the data
	 * while it is being read in.
	 */
	@Override
	public void addData(Datapoint dp) {
		super.addData(dp);
		if (dp != null) {
			double mag = getMag(dp);
			if (mag > maxMag)
				maxMag = mag;
			if (mag < minMag)
				minMag = mag;

			// After points with mags 2 and 12, the margin is 1 and the window is 1.5..12.5. It is
			// recomputed on every point unless doNotSetWindowAuto is set. A single point gives
			// minWindow == maxWindow.
			double margin = (maxMag - minMag) * MARGIN;
			if ( ! doNotSetWindowAuto) {
				minWindow = minMag - margin / 2;
				maxWindow = maxMag + margin / 2;
			}
		}
	}

	@Override
	public void finalizeLoading() throws ParseException {
		// An overlay widens its point-column parent's window to cover both and rescales the
		// parent. The overlay's own scaleStart and scaleStep are not changed in this branch.
		if (overlayParent != null && overlayParent instanceof PointColumn) {
			PointColumn op = (PointColumn)overlayParent;
			op.maxWindow = Math.max(maxWindow, op.maxWindow);
			op.minWindow = Math.min(minWindow, op.minWindow);
			op.autoScale();
		} else {
			autoScale();
		}
	}

	/** Structure for returning min and max mag range */
	public static class Interval {
		/** The min of the mag range */
		public double min;
		/** The max of the mag range */
		public double max;
	}

	/**
	 * Figures out the largest and smallest mag values from this column and
	 * its overlays and underlays.  This information can be used to create
	 * a scale.
	 */
	public Interval getMinMaxMag() {
		// Only PointColumn overlays and underlays count. With no data anywhere, min stays positive
		// infinity and max negative infinity.
		double min = minMag;
		double max = maxMag;

		if (overlays != null) {
			Iterator iter = overlays.iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof PointColumn) {
					PointColumn col = (PointColumn)o;
					max = Math.max(max, col.maxMag);
					min = Math.min(min, col.minMag);
				}
			}
		}

		if (underlays != null) {
			Iterator iter = underlays.iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof PointColumn) {
					PointColumn col = (PointColumn)o;
					max = Math.max(max, col.maxMag);
					min = Math.min(min, col.minMag);
				}
			}
		}

		Interval ret = new Interval();
		ret.min = min;
		ret.max = max;
		return ret;
	}

	/**
	 * Resets the scale start to 0 and determines a reasonable scale step
	 */
	public void autoScale() {
		scaleStart = 0;
		autoScaleStep();
	}

	/**
	 * Figures out the reasonable scale value
	 */
	public void autoScaleStep() {
		// A window of -5..105 gives a step of 22. The step is positive for a flipped window too,
		// since the tick loops in drawHeader end only for a positive step.
		scaleStep = Math.abs(maxWindow - minWindow) * SCALE_DEFAULT_STEP_RATIO;
	}

	/**
	 * Get the x value of the point whose magValue is Mag
	 * @param mag the mag value whose x we are figuring out
	 * @param startx the leftmost edge of the actual part of the image
	 * @return the x of the point
	 */
	public double getXFromMag(double mag, double startx, double width) {
		// With window 0..10, width 100, startx 0 and mag 2.5, percent is 0.25. RISE_RIGHT turns it
		// into 0.75, giving x = 100 - 75 = 25; RISE_LEFT gives 75. So larger mags move toward the
		// named side. The result is clamped to [startx, startx + width].
		double percent = (mag - minWindow) / (maxWindow - minWindow);
		if (side == RISE_RIGHT)
			percent = 1 - percent;

		double ret = startx + width - width * percent;
		if (ret < startx)
			return startx;
		else if (ret > startx + width)
			return startx + width;
		else
			return ret;
	}

	/**
	 * Get the x value of the point whose magValue is Mag
	 * @param mag the mag value whose x we are figuring out
	 * @param startx the leftmost edge of the actual part of the image
	 * @return the x of the point
	 */
	public double getUnclippedXFromMag(double mag, double startx, double width) {
		// Same mapping as getXFromMag but without the clamp, for polygon vertices that a clip path
		// trims.
		double percent = (mag - minWindow) / (maxWindow - minWindow);
		if (side == RISE_RIGHT)
			percent = 1 - percent;

		return startx + width - width * percent;
	}

	/**
	 * Figures out what the magnitude value is where the line between the two points
	 * crosses a horizontal slice at the given age.
	 *
	 * Null points can be passed in as top or bottom so long as the intersection is
	 * not required - methods will return -1 which is likely to cause an error.
	 *
	 * @param top a datapoint which is above the val age
	 * @param base a datapoint which is below the val age
	 * @param cutAge the age value to find the magValue of the intersection
	 * @return a value interpolated between top and bottom which relates to
	 * the line between the top and bottom datapoints, or -1 if there is no
	 * intersection between the top and bottom and the cutAge slice.
	 */
	public double getIntersectionMag(Datapoint top, Datapoint base, double cutAge) {
		if (top == null || base == null)
			return -1;
		// Orders the pair so top has the smaller baseAge, whichever order they were passed in.
		if (base.baseAge < top.baseAge) {
			Datapoint temp = top;
			top = base;
			base = temp;
		}
		// cutAge must lie within [top.baseAge, base.baseAge], ends included.
		if (top.baseAge > cutAge || base.baseAge < cutAge)
			return -1;

		double magTop = getMag(top);
		double magBase = getMag(base);

		if (NumberUtils.isEqual(magTop,magBase)) {
			return magTop;
		} else {
			// y - y1  =  m (x - x1)
			// y =  m x - m x1 + y1
			double slope = (magTop - magBase) / (top.baseAge - base.baseAge);

			// Top at age 10 with mag 2 and base at age 20 with mag 6 give slope 0.4; a cut at 15
			// yields 6 + (15 - 20) * 0.4 = 4.
			return magBase + (cutAge - base.baseAge) * slope;
		}
	}


	@Override
	public JPanel getOptionsPanel() {
		// One panel per column, built on first request and reused afterwards.
		if (optionsPanel == null) {
			optionsPanel = new PCOptionsPanel(this);
		}

		return optionsPanel;
	}

	/**
	 * Reads in the values from the JTextfields in the optionsPanel for this
	 * column, setting the minWindow and maxWindow values from what the user enters.
	 */
	public void readTextFieldsFromPanel() {

		PCOptionsPanel op = (PCOptionsPanel)optionsPanel;

		PCOptionsPanel parentOP = null;
		if (overlayParent != null && overlayParent instanceof PointColumn) {
			parentOP = (PCOptionsPanel)overlayParent.optionsPanel;
		}

		// An overlay of a point column reads its parent's panel, so both share one window and
		// scale; doGraying disables these fields on the overlay's own panel. With no panel at all,
		// the fields keep their values.
		PCOptionsPanel useOP = parentOP == null ? op : parentOP;
		if (useOP == null)
			return;

		// Commas become dots so that decimal-comma text, which NumberFormat gives in some locales,
		// parses with Double.parseDouble. Unparseable min and max fall back to the data's minMag
		// and maxMag, the start falls back to 0, and the step falls back to autoScaleStep.
		String s = useOP.tfMinWin.getText();
		if (s.contains(",")) {
			s = s.replace(",", ".");
		}
		try {
			this.minWindow = Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			this.minWindow = this.minMag;
		}

		s = useOP.tfMaxWin.getText();
		if (s.contains(",")) {
			s = s.replace(",", ".");
		}
		try {
			this.maxWindow = Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			this.maxWindow = this.maxMag;
		}

		s = useOP.tfScaleStart.getText();
		if (s.contains(",")) {
			s = s.replace(",", ".");
		}
		try {
			this.scaleStart = Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			this.scaleStart = 0.0;
		}

		s = useOP.tfScaleStep.getText();
		if (s.contains(",")) {
			s = s.replace(",", ".");
		}
		try {
			this.scaleStep = Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			this.autoScaleStep();
		}
		// Rewrites the panel's fields from its own column, replacing any text that failed to parse
		// with the value now in use.
		useOP.readTextFieldsFromColumn();
	}

	/**
	 * Calculate amount of vertical space this point image header should be given.
	 *
	 * @param settings the overall settings giving the size that the given Element will be
	 * drawn to
	 * @param ig to do calcs on strings
	 * @return the amount of space to give to this header
	 */
	@Override
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		super.getHeaderHeight(settings, ig);

		if (drawScale) {
			StringWrappingInfo testLabelSWI = ig.getSWIOneLine("0123456789.", fonts.getFont(8), 1, fileInfo);
			double scaleTextHeight = testLabelSWI.getHeight();
			// Adds the scale strip: a label height of 10 gives 10 + 1 + 2 + 5 = 18.
			myOwnHeaderHeight += scaleTextHeight + SCALE_TICK_LABEL_MARGIN + SCALE_LABEL_TITLE_MARGIN + scaleTickLength;
		}
		// myHeaderHeight caches the total; drawHeader recomputes only while it is negative.
		myHeaderHeight = myOwnHeaderHeight;
		return myHeaderHeight;
	}


	/**
	 * Draws this header of a point image: the caption, an optional popup area
	 * and, if enabled, the scale ticks and labels along the bottom.
	 *
	 * @param ig the image we're drawing to
	 * @param startx the leftmost x location to draw to
	 * @param starty the top of this header
	 * @param width the width of the header
	 * @param height the height of the header
	 * @param settings the overall settings
	 */
	@Override
	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {

		readTextFieldsFromPanel();

		// Give us access to info like how many lines there are
		if (myWidth < 0) {
			// A negative myWidth or myHeaderHeight means not yet computed.
			myWidth = getWidth(settings, ig, height);
		}
		if (myHeaderHeight < 0) {
			myHeaderHeight = getHeaderHeight(settings, ig);
		}

		//linkProc is used while creating the image to get to possible links
		// in texts.  The fileInfo will tell the name of the file we're
		// processing as well as the containing directory.
		if (fileInfo != null)
			ig.linkProc = new LinkProcessor(fileInfo);
		else ig.linkProc = null;

		// Calculate how high the scale text is, we'll need this later.
		double scaleHeight = 0.0;
		if (drawScale) {
			// Measured on a string holding every digit and the point, so the strip fits any label.
			// scaleHeight is reserved at the bottom of the header; the title and popup area use
			// height - scaleHeight.
			StringWrappingInfo testLabelSWI = ig.getSWIOneLine("0123456789.", fonts.getFont(8), 1, fileInfo);
			double scaleTextHeight = testLabelSWI.getHeight();
			scaleHeight = scaleTextHeight + SCALE_TICK_LABEL_MARGIN + SCALE_LABEL_TITLE_MARGIN + scaleTickLength;
		}

		//Add the title if we have one and its enabled.
		if (name.length() > 0 && drawTitle) {
			
			StringWrappingInfo myWrap = nameWrap;
			TSCFont titleFont = fonts.getFont(0);
			double fontSize = Math.floor(titleFont.getSize());
			double wrappedLength = myWrap.getWidth() * myWrap.getNumLines();
			double myThreshold = myWidth*2;
			double startFontSize = fontSize;
			String[] split = name.split("(\\s)+");
			int widestWordWidth = 0;
			AffineTransform affinetransform = new AffineTransform();
			FontRenderContext frc = new FontRenderContext(affinetransform,true,true);
			// Word widths are measured in Arial 14 whatever the column font is, only to pick the
			// widest word. marker keeps that word's index so the loop below re-measures just that
			// one word.
			Font font = new Font("Arial", Font.PLAIN, 14);
			int marker = 0;

			// Find the widest word of the title
			for (int x = 0; x < split.length; x++) {

				int textwidth = (int) (font.getStringBounds(split[x], frc).getWidth());
				if (textwidth > widestWordWidth) {
					widestWordWidth = textwidth;
					marker = x;
				}
			}
			// Shrink the font while the title wraps onto too many lines or the widest word doesn't fit
			if (myWrap.getNumLines() > 2 || widestWordWidth >= nameWrap.getWidth()) {
				// Each pass sets the font to fontSize, rewraps, then steps down by 1. Since the loop
				// needs fontSize above 6, the smallest size tried is 7. It stops once the title wraps
				// to at most two lines and the widest word is narrower than the wrap width.
				while (fontSize > 6.0 && (myWrap.getNumLines() > 2 || widestWordWidth >= nameWrap.getWidth())) {
					titleFont.setSize(fontSize);
					myWrap = ig.wrapString(name, myWidth, titleFont, fileInfo);
					wrappedLength = myWrap.getWidth() * myWrap.getNumLines();
					font = new Font("Arial", Font.PLAIN, (int)fontSize);
					widestWordWidth = (int)(font.getStringBounds(split[marker], frc).getWidth());
					fontSize = fontSize - 1;
				}
			}
			ig.drawString(myWrap, startx, starty, width, height - scaleHeight, 3);
			// setSize changed the object returned by fonts.getFont(0), so the starting size is put
			// back for later drawing.
			fontSize = startFontSize;
			titleFont.setSize(fontSize);
			
		}

		// Put the popup info on the screen, if we've been supplied with one for the title
		if (popup != null && settings.doPopups) {
			ig.pushGrouping();
			ig.doPopupThings(popup, fileInfo);

			//Draw a transparent rectangle - it reacts to mouseovers and so adds the popup
			// info, and we now have popup info for the whole header.
			ig.drawRect(startx, starty, width, height - scaleHeight, "stroke-width: 0; opacity: 0.5; fill: red;");
			ig.popGrouping();
		}
		
		// Draw the ticks and numbers of the scale
		if(drawScale) {
			this.refreshColumnName();
			// Labels default to at most three decimals, as a NumberFormat number instance does.
			// Strontium columns get four, so 0.70912 shows as 0.7091 rather than 0.709.
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(0);
			
			if (this.columnName != null && this.columnName.contains("Strontium")) {
				nf.setMaximumFractionDigits(4);
			}
			
			// These track the edge of the last label drawn, so the next label keeps
			// SCALE_LABEL_TEXT_MARGIN clear of it. They start at the far edges, so the first label
			// is unconstrained.
			double lastLabelLeft = startx + width;
			double lastLabelRight = startx;

			double scaleX = 0;
			// Ticks sit on the grid scaleStart + k * scaleStep. Unflipped, the first tick is the
			// lowest grid value not below minWindow. With scaleStart 0, minWindow 1.5 and step 2,
			// ceil(0.75) = 1 gives 2. With scaleStart 7, 7 - floor(2.75) * 2 gives 3. Ticks
			// continue while below maxWindow, so scaleStep must be positive for the loop to end.
			if(!flipScale) {
				if(scaleStart > minWindow)
					scaleX = scaleStart - Math.floor((scaleStart - minWindow)/scaleStep) * scaleStep;
				else
					scaleX = scaleStart + Math.ceil((minWindow - scaleStart)/scaleStep) * scaleStep;
				while(scaleX < maxWindow) {				
					ig.drawLine(getXFromMag(scaleX, startx,width), starty + height - scaleTickLength, getXFromMag(scaleX, startx,width), starty + height, SCALE_TICK_STYLE);
							
					String label = nf.format(scaleX);
					StringWrappingInfo labelSWI = ig.getSWIOneLine(label, fonts.getFont(8), 1, fileInfo);
					double labelHeight = labelSWI.getHeight();
					double labelWidth = labelSWI.getWidth();
					if (side == RISE_LEFT) {
						// This branch expects each new tick to lie left of the previous label. A
						// tick right of lastLabelLeft sits under that label and gets no text.
						// Otherwise the label is centred on the tick but pushed left to keep the
						// margin, and it is dropped if it would cross startx.
						if (lastLabelLeft < getXFromMag(scaleX, startx, width)) {
							// Do nothing!  This occurs when two tick labels overlap.
						} else {
							double labelRight = Math.min(lastLabelLeft - SCALE_LABEL_TEXT_MARGIN, getXFromMag(scaleX, startx, width) + labelWidth/2);

							if ( labelRight - labelWidth >= startx) {
								ig.drawString(labelSWI, labelRight - labelWidth, starty + height - scaleTickLength - SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, 2);
								lastLabelLeft = labelRight - labelWidth;
							} else {
							// No labels are drawn if they're cut off
							}
						}
					} else {
						// Mirror of the RISE_LEFT case. Labels advance rightward, and a label is
						// dropped if it would pass startx + width.
						if (lastLabelRight > getXFromMag(scaleX, startx, width)) {
							// Do nothing!  This occurs when two tick labels overlap.
						} else {
							double labelLeft = Math.max(lastLabelRight + SCALE_LABEL_TEXT_MARGIN, getXFromMag(scaleX, startx, width) - labelWidth/2);

							if ( labelLeft + labelWidth <= startx + width) {
								ig.drawString(labelSWI, labelLeft, starty + height - scaleTickLength - SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, 2);
								lastLabelRight = labelLeft + labelWidth;
							} else {
							// No labels are drawn if they're cut off
							}
						}
					}
					scaleX += scaleStep;
				}
			} else {
				// Flipped, the walk goes downward, and ticks continue while above maxWindow. The
				// bFlip handler swaps the range fields, so minWindow is then normally the larger
				// bound. Here too the loop ends only for a positive scaleStep.
				if(scaleStart < minWindow)
					scaleX = scaleStart - Math.floor((scaleStart - minWindow)/scaleStep) * scaleStep;
				else
					scaleX = scaleStart + Math.ceil((minWindow - scaleStart)/scaleStep) * scaleStep;
				while(scaleX > maxWindow) {				
					ig.drawLine(getXFromMag(scaleX, startx,width), starty + height - scaleTickLength, getXFromMag(scaleX, startx,width), starty + height, SCALE_TICK_STYLE);
							
					String label = nf.format(scaleX);
					StringWrappingInfo labelSWI = ig.getSWIOneLine(label, fonts.getFont(8), 1, fileInfo);
					double labelHeight = labelSWI.getHeight();
					double labelWidth = labelSWI.getWidth();
					if (side == RISE_LEFT) {
						if (lastLabelLeft < getXFromMag(scaleX, startx, width)) {
							// Do nothing!  This occurs when two tick labels overlap.
						} else {
							double labelRight = Math.min(lastLabelLeft - SCALE_LABEL_TEXT_MARGIN, getXFromMag(scaleX, startx, width) + labelWidth/2);

							if ( labelRight - labelWidth >= startx) {
								ig.drawString(labelSWI, labelRight - labelWidth, starty + height - scaleTickLength - SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, 2);
								lastLabelLeft = labelRight - labelWidth;
							} else {
							// No labels are drawn if they're cut off
							}
						}
					} else {
						if (lastLabelRight > getXFromMag(scaleX, startx, width)) {
							// Do nothing!  This occurs when two tick labels overlap.
						} else {
							double labelLeft = Math.max(lastLabelRight + SCALE_LABEL_TEXT_MARGIN, getXFromMag(scaleX, startx, width) - labelWidth/2);

							if ( labelLeft + labelWidth <= startx + width) {
								ig.drawString(labelSWI, labelLeft, starty + height - scaleTickLength - SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, 2);
								lastLabelRight = labelLeft + labelWidth;
							} else {
							// No labels are drawn if they're cut off
							}
						}
					}
					scaleX -= scaleStep;
				}
			}
		}
	}

	/**
	 * Draws the data area for this PointColumn: optional gradients, the
	 * filled area under the curve, the curve line and the points, followed
	 * by any overlays.
	 *
	 * @param ig the image we're drawing to
	 * @param startx the leftmost x location to draw to
	 * @param starty the top y location to draw to
	 * @param width the width of the data area
	 * @param height the height of the data area
	 * @param settings the overall settings, holding the visible age range
	 */
	@Override
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {

		super.drawData(ig,startx,starty,width,height,settings);

		// Pick up any window and scale changes entered in the options panel.
		this.readTextFieldsFromPanel();

		//Iterate along the points until one below our window's bottom is found.
		// It will be drawn, as will all other points in the window.
		SortedSet drawingData = getDrawingDataSet();
		Iterator iter = drawingData.iterator();
		Datapoint p = null;
		Datapoint lastP = null;
		boolean setupTop = true;
		double prevY = 0;

		// Collect the points we'll draw here before the actual drawing, since
		// the same coordinates are used for the closed background polygon and
		// for the line and points.
		// Thus, we'll build up x/y coordinates for point and lines as well as instructions
		// on whether to do a lineTo from the last point or to just keep local to the current point
		// for build the closed background polygon.

		Vector x = new Vector();
		Vector y = new Vector();
		Vector lineTo = new Vector();

		//prepare for loop be iterating to the first important point:
		Datapoint start = null;
		Datapoint oneAfterStart = null;
		Datapoint end = null;
		// This local shadows the field minMag. It holds only the smallest mag among the points
		// walked below, and it sets the edge where the filled area closes.
		double minMag = Double.POSITIVE_INFINITY; // smallest magnitude in view - left/right depends on side & flip
		// Finds the span of points to draw. While points lie above the window, start trails one
		// point behind the latest of them, so with two or more points above, the path begins two
		// points before the first visible one and minMag covers just those two. With no point
		// above, start is the first point. The walk stops at the first point below the window,
		// taking its mag into minMag.
		while (iter.hasNext()) {
			p = (Datapoint)iter.next();
			if (settings.isAbove(p.baseAge)) {
				//Only set start when point is about the window.
				lastP = p; // keep one point back while we're waiting for start/end
				start = oneAfterStart;
				oneAfterStart = p;
				if (start == null)
					start = p; //de facto start
				minMag = Math.min(getMag(start), getMag(oneAfterStart));
			} else if (start == null) {
				start = p; //de facto start
				minMag = Math.min(minMag, getMag(p));

				if (settings.isBelow(p.baseAge))
					break;
				else
					lastP = p;
			} else if (settings.isBelow(p.baseAge)) {
				minMag = Math.min(minMag, getMag(p));
				break;
			} else {
				minMag = Math.min(minMag, getMag(p));
				lastP = p; // keep one point back while we're waiting for start/end
			}
		}

		// If the minMag is infinite, then start and end was null
		if (Double.isInfinite(minMag))
			minMag = minWindow;

		// end is the first point below the window, or the last point read when none lies below. If
		// another point follows, end moves one further, so the path runs past the window bottom.
		end = p;
		if (end == null) end = lastP;
		if (iter.hasNext()) end = (Datapoint) iter.next();

		// An empty set leaves start and end both null, and a search that settles on a single point
		// gives start == end. In both cases nothing is drawn.
		if (start == end) return;

		// Now iterate through to this first point.
		iter = drawingData.iterator();
		boolean reachedStart = false;
		while (iter.hasNext()) {
			p = (Datapoint)iter.next();

			if (reachedStart || p == start) {
				reachedStart = true; // just to prevent reevaluation
				// The first vertex sits on the closing edge at the start point's age, not on the
				// curve. For RISE_LEFT without flip, larger mags lie further left, so the edge is
				// the x of minMag pushed out to at least startx + width. The other branches pick
				// the edge the same way for the other orientations.
				if (setupTop) {
					if (side == RISE_LEFT)
						if (flipScale)
							x.add(new Double(Math.min(startx, this.getUnclippedXFromMag(minMag, startx,width))));
						else 
							x.add(new Double(Math.max(startx + width, this.getUnclippedXFromMag(minMag, startx,width))));
					else
						if (flipScale)
							x.add(new Double(Math.max(startx+width, this.getUnclippedXFromMag(minMag, startx,width))));
						else 
							x.add(new Double(Math.min(startx, this.getUnclippedXFromMag(minMag, startx,width))));
					y.add(new Double(ImageGenerator.getYFromYear(p.baseAge,starty,settings)));
					lineTo.add(new Boolean(true));
					setupTop = false;
				}

				double mag = getMag(p);
				// Line type 5 drops the curve back to the zero mag before and at this point
				if (p.lineType == 5) {
					x.add(new Double(this.getUnclippedXFromMag(0, startx,width)));
					y.add(new Double(prevY));
					lineTo.add(new Boolean(p == start));
				}
				// Unclipped, so a point outside the mag window keeps its true position and the
				// segments to its neighbours keep their slope. The clip path cuts them at the data
				// area's edge.
				double curX = this.getUnclippedXFromMag(mag, startx,width);
				double curY = ImageGenerator.getYFromYear(p.baseAge,starty,settings);

				if (p.lineType == 5) {
					x.add(new Double(this.getUnclippedXFromMag(0, startx,width)));
					y.add(new Double(curY));
					lineTo.add(new Boolean(p == start));
				}
				x.add(new Double(curX));
				y.add(new Double(curY));
				prevY = curY;
				if (p == end) {
					lineTo.add(new Boolean(true));
					break;
				} else if (p == start) {
					lineTo.add(new Boolean(true));
				} else {
					lineTo.add(new Boolean(p == start));
				}
			}
		}
		// Add the cross value at the end
		if (side == RISE_LEFT)
			if (flipScale)
				x.add(new Double(Math.min(startx, this.getUnclippedXFromMag(minMag, startx,width))));
			else 
				x.add(new Double(Math.max( startx + width, this.getUnclippedXFromMag(minMag, startx,width))));
		else
			if (flipScale)
				x.add(new Double(Math.max( startx + width, this.getUnclippedXFromMag(minMag, startx,width))));
			else 
				x.add(new Double(Math.min( startx , this.getUnclippedXFromMag(minMag, startx,width))));
		// After the loop p is end, or the last point of the set if end was never reached. The
		// closing vertex lies on the same edge as the first one, so the polygon shuts between the
		// curve and the low-mag side.
		y.add(new Double(ImageGenerator.getYFromYear(p.baseAge,starty,settings)));
		lineTo.add(new Boolean(true));

		if (drawBgrndGradient) {

			// The fill URL below is built from ImageGenerator.gradNum, so the rectangle must use
			// it right after this push/pop, before another gradient is pushed.
			ig.pushGradient();
			// With flipScale the stop colours swap, so the gradient follows the flipped axis.
			if (flipScale) {
				ig.setStop(0.0, "stop-color:" + Coloring.getStyleRGB(backGradEnd) + ";stop-opacity:1");
				ig.setStop(1.0, "stop-color:" + Coloring.getStyleRGB(backGradStart) + ";stop-opacity:1");
			} else {
				ig.setStop(0.0, "stop-color:" + Coloring.getStyleRGB(backGradStart) + ";stop-opacity:1");
				ig.setStop(1.0, "stop-color:" + Coloring.getStyleRGB(backGradEnd) + ";stop-opacity:1");
			}
			ig.popGradient();
			ig.drawRect(startx, starty, width, height,
						"stroke-width: 0; fill: url(#grad" + ImageGenerator.gradNum + ");");

		}

		if (drawCurveGradient) {

			// This gradient is pushed after the background one, so from here on gradNum names the
			// curve gradient that the fill below refers to.
			ig.pushGradient();
			if (flipScale) {
				ig.setStop(0.0, "stop-color:" + Coloring.getStyleRGB(curveGradEnd) + ";stop-opacity:1");
				ig.setStop(1.0, "stop-color:" + Coloring.getStyleRGB(curveGradStart) + ";stop-opacity:1");
			} else {
				ig.setStop(0.0, "stop-color:" + Coloring.getStyleRGB(curveGradStart) + ";stop-opacity:1");
				ig.setStop(1.0, "stop-color:" + Coloring.getStyleRGB(curveGradEnd) + ";stop-opacity:1");
			}
			ig.popGradient();

		}
		// Draw a surrounding clip path for all data constructs - drawing data may
		// go over the background section as well
		String cp = ig.pushClipPath();
		ig.drawRect(startx, starty, width, height, null);
		ig.popClipPath();
		ig.pushGrouping();
		// Fill, line and points share this clipped group, so unclipped x values beyond the data
		// area are cut at its edges. Overlays are drawn after the group is closed.
		ig.setClipPath(cp);
		if (drawFill) {

			double[] coordX = Util.getDoubleArray(x);
			double[] coordY = Util.getDoubleArray(y);
			boolean[] smoothNextB = Util.getBooleanArray(lineTo);

			//Draw the filling of the curve.
			if (drawSmooth) {
				if (drawCurveGradient) {
					ig.drawSmoothVerticalPolyline(coordX, coordY, smoothNextB,
												  "stroke-width: 0; fill: url(#grad" + ImageGenerator.gradNum + ");");
				} else {
					ig.drawSmoothVerticalPolyline(coordX, coordY, smoothNextB,
												  "stroke-width: 0;" + Coloring.getFillStyle(fillColor));
				}
			} else {
				if (drawCurveGradient) {
					ig.drawPolygon(coordX, coordY,
								   "stroke-width: 0; fill: url(#grad" + ImageGenerator.gradNum + ");");
				} else {
					ig.drawPolygon(coordX, coordY,
								   "stroke-width: 0;" + Coloring.getFillStyle(fillColor));
				}
			}

		}
		
		// Draw the line and the points
		if (drawPoints || drawLine) {

			// Remove the beginning and ending points used to close the curves.
			// We don't want them drawn, just used for background.
			double[] coordX = Util.getDoubleArray(x, 1, x.size()-1);
			double[] coordY = Util.getDoubleArray(y, 1, y.size()-1);
			boolean[] smoothNextB = Util.getBooleanArray(lineTo, 1, lineTo.size()-1);

			//Draw the line of the curve.
			if (drawLine) {
				if (drawSmooth) {
					ig.drawSmoothVerticalPolyline(coordX, coordY, smoothNextB,
												  "stroke-width: 1; fill: none;" +
												  "stroke: " + Coloring.getStyleRGB(lineColor) + ";");
				} else {
					ig.drawPolyline(coordX, coordY,
									"stroke-width: 1; fill: none;" +
									"stroke: " + Coloring.getStyleRGB(lineColor) + ";");
				}
			}

			if (drawPoints) {
				ig.drawPoints(coordX, coordY, pointType, null, lineColor);
			}
		}
		ig.popGrouping();

		// Draw any overlays that have been specified.
		drawOverlays(ig,startx,starty,width,height,settings);
	}


	/**
	 * Reads one setting specific to a point column.  The drawPoints
	 * setting is ignored.
	 */
	@Override
	public void readOneSetting(Element setting, Settings settings) {
		super.readOneSetting(setting, settings);

		String name = setting.getAttribute("name");

		if (name == null) {
			// Settings without a name are ignored
		} else if (name.compareToIgnoreCase("drawPoints") == 0) {
			//Do nothing - no longer supported.

		} else if (name.compareToIgnoreCase("drawLine") == 0) {
			this.drawLine =  Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();

		} else if (name.compareToIgnoreCase("lineColor") == 0) {
			this.lineColor = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("drawSmooth") == 0) {
			this.drawSmooth = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();

		} else if (name.compareToIgnoreCase("drawFill") == 0) {
			this.drawFill = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();

		} else if (name.compareToIgnoreCase("fillColor") == 0) {
			this.fillColor = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("drawBgrndGradient") == 0) {
			this.drawBgrndGradient = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();

		} else if (name.compareToIgnoreCase("drawCurveGradient") == 0) {
			this.drawCurveGradient = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();

		} else if (name.compareToIgnoreCase("backGradStart") == 0) {
			this.backGradStart = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("backGradEnd") == 0) {
			this.backGradEnd = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("curveGradStart") == 0) {
			this.curveGradStart = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("curveGradEnd") == 0) {
			this.curveGradEnd = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("doNotSetWindowAuto") == 0) {
			this.doNotSetWindowAuto = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();

		} else if (name.compareToIgnoreCase("minWindow") == 0) {
			// parseDouble throws NumberFormatException on malformed text, and it propagates out of
			// this method.
			this.minWindow = Double.parseDouble(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("maxWindow") == 0) {
			this.maxWindow = Double.parseDouble(Settings.getNodeTextContent(setting));

		} else if(name.compareToIgnoreCase("scaleStart") == 0) {
			this.scaleStart = Double.parseDouble(Settings.getNodeTextContent(setting));

		} else if(name.compareToIgnoreCase("scaleStep") == 0) {
			this.scaleStep = Double.parseDouble(Settings.getNodeTextContent(setting));

		} else if (name.compareToIgnoreCase("pointType") == 0) {
			// pointType is read from an attribute, not from the text, matching writeSettings,
			// which writes empty text. Any unrecognised name maps to 3, the tick.
			String pt = setting.getAttribute("pointType");
			if (pt.compareToIgnoreCase("round") == 0)
				this.pointType = 2;
			else if (pt.compareToIgnoreCase("rect") == 0)
				this.pointType = 1;
			else
				this.pointType = 3;

		} else if (name.compareToIgnoreCase("flipScale") == 0) {
			this.flipScale = Boolean.valueOf(Settings.getNodeTextContent(setting));
		} else if (name.compareToIgnoreCase("drawScale") == 0) {
			this.drawScale = Boolean.valueOf(Settings.getNodeTextContent(setting));
		}
	}

	/**
	 * Does the work of writing out the settings for this image element.
	 * Among others, the settings are:
	 *
	 * <ul>
	 * <li> <code>drawPoints=true|false</code> (code reads in but then ignores)</li>
	 * <li> <code>pointType=round|rect|tick</code></li>
	 * <li> <code>drawLine=true|false</code></li>
	 * <li> <code>lineColor</code></li>
	 * <li> <code>drawSmooth=true|false</code></li>
	 * <li> <code>drawFill=true|false</code></li>
	 * <li> <code>fillColor</code></li>
	 * </ul>
	 *
	 */
	@Override
	public void writeSettings(Element element, Document doc) {

		super.writeSettings(element,doc);
		// Pulls pending panel edits into the fields first, so the saved window and scale match
		// what the panel shows.
		this.readTextFieldsFromPanel();

		element.appendChild(Settings.createSimpleSetting(doc, "drawPoints", drawPoints + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "drawLine", drawLine + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "lineColor", Coloring.getColorStyle(lineColor)));
		element.appendChild(Settings.createSimpleSetting(doc, "drawSmooth", drawSmooth + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "drawFill", drawFill + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "fillColor", Coloring.getColorStyle(fillColor)));

		element.appendChild(Settings.createSimpleSetting(doc, "doNotSetWindowAuto", doNotSetWindowAuto + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "minWindow", minWindow + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "maxWindow", maxWindow + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "drawScale", drawScale + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "drawBgrndGradient", drawBgrndGradient + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "backGradStart", Coloring.getColorStyle(backGradStart) + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "backGradEnd", Coloring.getColorStyle(backGradEnd) + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "drawCurveGradient", drawCurveGradient + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "curveGradStart", Coloring.getColorStyle(curveGradStart) + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "curveGradEnd", Coloring.getColorStyle(curveGradEnd) + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "flipScale", flipScale + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "scaleStart", scaleStart + ""));
		element.appendChild(Settings.createSimpleSetting(doc, "scaleStep", scaleStep + ""));

		Element ptE = Settings.createSimpleSetting(doc, "pointType", "");

		switch(pointType) {
		case 2:
			ptE.setAttribute("pointType", "round");
			break;
		case 1:
			ptE.setAttribute("pointType", "rect");
			break;
		default:
			ptE.setAttribute("pointType", "tick");
		}
		element.appendChild(ptE);
	}


	public void writePointHeader(Writer w) throws java.io.IOException {

		// Writes one tab-separated line: point style, line colour or flag, fill colour or flag,
		// minWindow, maxWindow and smoothing, ended by CRLF. The default fill colour is written as
		// 64/233/191.
		if ( ! drawPoints)
			w.write("nopoints\t");
		else
			switch(pointType) {
			case 1 :
				w.write("rect\t");
				break;
			case 2 :
				w.write("circle\t");
				break;
			default:
				w.write("cross\t");
			}

		if ( ! drawLine)
			w.write("noline\t");
		else if (lineColor != null && lineColor.getRGB() != 0) {
			w.write(lineColor.getRed() + "/" + lineColor.getGreen() + "/" + lineColor.getBlue() + "\t");
		} else {
			w.write("line\t");
		}

		if ( ! drawFill || fillColor == null)
			w.write("nofill\t");
		else {
			w.write(fillColor.getRed() + "/" + fillColor.getGreen() + "/" + fillColor.getBlue() + "\t");
		}

		w.write(Double.toString(minWindow) + "\t" + Double.toString(maxWindow) + "\t");

		if ( ! drawSmooth)
			w.write("notsmoothed\t");
		else
			w.write("smoothed\t");

		w.write("\r\n");
	}

	@Override
	public void write(Writer w) throws java.io.IOException {

		this.writeHeader(w, "point");
		this.writePointHeader(w);

		Iterator iter = this.getData();
		while (iter.hasNext()) {
			Datapoint dp = (Datapoint)iter.next();
			// Each row starts with a tab, then the age and the value. A null label still writes a
			// tab so the popup keeps its column. Age 10, value 2.5, with no label or popup, gives
			// "\t10.0\t2.5\t\t" and then CRLF.
			w.write("\t" + Double.toString(dp.baseAge) + "\t" + ((Double)dp.value).toString() + "\t");
			if (dp.label != null)
				w.write(dp.label + "\t");
			else
				w.write('\t');

			if (dp.popup != null)
				this.writeRichText(w, dp.popup);

			w.write("\r\n");
		}

		// Write out any overlays and underlays right here.
		this.writeOverlaysAndUnderlays(w);
	}

	/**
	 * Provides the data model for the point column's table.
	 *
	 * @return the proper display model for the point column, which uses the
	 * table interpreter defined below.
	 */
	@Override
	public DataSeries getSeriesModel(int which) {
		// A point column has a single series; any other index gives null.
		if (which != 0)
			return null;

		DataSeries series = new DataSeries();
		series.setSingle(new DataSteward(data, new TableInterpreter()));
		return series;
	}

	/**
	 * Extends the standard table interpreter with the x column information
	 */
	public class TableInterpreter extends DataColumn.TableInterpreter {
		public String[] myNames = { "Age", "X"};
		public String[] myToolTips = { null, "The x coordinate of the point" };
		public Class[] myClasses = { Double.class, Double.class };

		public TableInterpreter() {
			names = myNames;
			classes = myClasses;
			toolTips = myToolTips;
		}

		@Override
		public Object getValue(Datapoint p, int col) {
			switch(col) {
			case 0:
				return new Double(p.baseAge);
			case 1:
				return p.value;
			case 2:
				return p.label;
			case 3:
				return p.popup;
			default:
				return null;
			}
		}

		@Override
		public void setValue(Datapoint p, Object value, int col) {

			// A null value is treated as an empty string, since
			// none of the cases below can handle a null value.
			if (value == null)
				value = "";

			switch (col) {
			case 0:
				double age = Double.NaN;
				if (value instanceof Double)
					age = ((Double)value).doubleValue();
				else
					try {
						age = Double.parseDouble(value.toString());
					} catch (Exception e) {
						age = Double.NaN;
					}

				// An age that cannot be read becomes 0. updateMinMaxAges then runs so the column's
				// age range takes in the edit.
				if ( ! Double.isNaN(age))
					p.baseAge = age;
				else
					p.baseAge = 0;

				PointColumn.this.updateMinMaxAges();
				break;
			case 1:
				if (value.toString().length() == 0)
					p.value = new Double(0.0);
				else
					p.value = Double.valueOf(value.toString());
				break;
			case 2:
				p.label = value.toString();
				break;
			case 3:
				p.popup = value.toString();
				break;
			default:
				break;
			}
		}

		@Override
		public Datapoint createEmptyDatapoint() {
			Datapoint p = new Datapoint();
			// getMag casts value to Double, so a new point starts at 0.0 rather than null.
			p.value = new Double(0.0);
			return p;
		}
	}
}
