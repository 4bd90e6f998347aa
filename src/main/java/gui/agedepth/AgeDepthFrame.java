/*
 * Lets the user pick one dated item from each of two sources under a root column and collects the
 * pairs as points in a table. The constructor builds the widget tree through lazy getters. Then
 * populate fills the X and Y combo boxes with the root's subcolumns, and sourcesChanged installs a
 * new PickerModel for each choice in the matching sheet. A selection listener shared by both
 * sheets stores the selected pair and enables Add, and Add appends that pair to pointsModel before
 * calling redraw.
 */
package gui.agedepth;

import datastore.RootColumn;

import gui.editor.SpreadSheet;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AgeDepthFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel southPanel = null;
	private JSplitPane mainSplit = null;
	private JSplitPane plotSplit = null;
	private JSplitPane pickerSplit = null;
	private JPanel northPanel = null;
	private JLabel xLabel = null;
	private JComboBox xCombo = null;
	private JLabel yLabel = null;
	private JComboBox yCombo = null;
	private JPanel pickerPanel = null;
	private JPanel pickerSummaryPanel = null;
	private JLabel pointSummary = null;
	private JButton addB = null;
	private JPanel canvasPanel = null;
	private JPanel pointsPanel = null;
	private JPanel xPickerPanel = null;
	private JPanel yPickerPanel = null;
	protected RootColumn rootCol;
	/**
	 * These models are rebuilt by sourcesChanged whenever either combo box changes.
	 */
	protected PickerModel xModel, yModel;
	protected SpreadSheet xSheet, ySheet;
	/**
	 * Both are null until the first pair is picked; Add stays disabled until then, so the button
	 * does not reach addPoint with nulls.
	 */
	protected PickerModel.AgeDepthItem xPickedItem, yPickedItem;
	
	
	/**
	 * Creates the frame for the given root column
	 */
	public AgeDepthFrame(RootColumn root) {
		super();
		this.rootCol = root;
		// initialize must run first, because populate and sourcesChanged use the combos and sheets
		// that initialize's getters create.
		initialize();
		populate();
	}

	/**
	 * Field initializers like this one and pickerSelListener run after super() and before the
	 * constructor body. Both therefore exist when initialize builds pointsSheet and registers the
	 * listener on the picker sheets.
	 */
	protected PointsModel pointsModel = new PointsModel();
	protected SpreadSheet pointsSheet;
	
	public ListSelectionListener pickerSelListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			int xSel = xSheet.getSelectedRow();
			int ySel = ySheet.getSelectedRow();
			// Both sheets need a selected row. A change in one sheet while the other has no
			// selection, or the selection cleared by a model swap, reports -1 and is ignored.
			if(xSel<0 || ySel <0) return;
			PickerModel.AgeDepthItem xitem = ( (PickerModel.PickerRow) xModel.getRow(xSel)).item;
			PickerModel.AgeDepthItem yitem = ( (PickerModel.PickerRow) yModel.getRow(ySel)).item;
			setPickedItems(xitem, yitem);
		}
	};
	
	public void setPickedItems(PickerModel.AgeDepthItem xItem, PickerModel.AgeDepthItem yItem) {
		// For example, items A at 12.5 and B at 40.0 show as two lines: "X: A (12.5)" and "Y: B
		// (40.0)".
		pointSummary.setText("<html>X: " + xItem.name + " (" + xItem.age + ")<br>Y: " + yItem.name + " (" + yItem.age + ")</html>");
		xPickedItem = xItem;
		yPickedItem = yItem;
		// Nothing in this class disables the button again, so after a source change Add still uses
		// the last stored pair until a new one is picked.
		addB.setEnabled(true);
	}
	
	protected void addPoint() {
		pointsModel.addPoint(xPickedItem, yPickedItem);
		// redraw has an empty body here, so in this class a new point only appears in the points
		// table.
		redraw();
	}
	
	protected void redraw() {
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(780, 500);
		this.setContentPane(getJContentPane());
		this.setTitle("Age/Depth plot");
	}

	/**
	 * Populates widgets with list of sources
	 */
	protected final void populate() {
		// Each subcolumn is cast to RootColumn, so a subcolumn of any other type causes a
		// ClassCastException.
		Iterator iter = rootCol.getSubColumns();
		while(iter.hasNext()) {
			RootColumn col = (RootColumn) iter.next();
			xCombo.addItem(col);
			yCombo.addItem(col);
		}
		// With two or more sources, Y starts on the second one so that X and Y differ; with only
		// one source, both use it.
		if(yCombo.getItemCount() > 1) yCombo.setSelectedIndex(1);
		// The listeners are added only after filling and preselecting, so those calls do not
		// rebuild the models; the single explicit sourcesChanged call below sets up the initial
		// state. A user change fires both a deselect and a select event, so the models are rebuilt
		// twice per change.
		xCombo.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				sourcesChanged();
			}
		} );
		yCombo.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				sourcesChanged();
			}
		} );
		sourcesChanged();
	}
	
	protected void sourcesChanged() {
		xModel = new PickerModel( (RootColumn) xCombo.getSelectedItem());
		yModel = new PickerModel( (RootColumn) yCombo.getSelectedItem());
		// Swapping the model clears the sheet's selection, which the shared listener sees as no
		// row and skips.
		xSheet.setModel(xModel);
		ySheet.setModel(yModel);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getSouthPanel(), BorderLayout.SOUTH);
			jContentPane.add(getMainSplit(), BorderLayout.CENTER);
			jContentPane.add(getNorthPanel(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes southPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSouthPanel() {
		if (southPanel == null) {
			southPanel = new JPanel();
			southPanel.setLayout(new GridBagLayout());
		}
		return southPanel;
	}

	/**
	 * This method initializes mainSplit	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getMainSplit() {
		if (mainSplit == null) {
			mainSplit = new JSplitPane();
			// The divider starts 400 pixels from the left of the 780-pixel window, and a resize
			// weight of 0.8 gives the plot side 80% of any extra width.
			mainSplit.setDividerLocation(400);
			mainSplit.setResizeWeight(0.8D);
			mainSplit.setRightComponent(getPickerPanel());
			mainSplit.setLeftComponent(getPlotSplit());
		}
		return mainSplit;
	}

	/**
	 * This method initializes plotSplit	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getPlotSplit() {
		if (plotSplit == null) {
			plotSplit = new JSplitPane();
			plotSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
			plotSplit.setResizeWeight(0.8D);
			plotSplit.setTopComponent(getCanvasPanel());
			plotSplit.setBottomComponent(getPointsPanel());
			// The canvas gets the top 150 pixels and the points table gets the rest; 80% of any
			// extra height goes to the canvas.
			plotSplit.setDividerLocation(150);
		}
		return plotSplit;
	}

	/**
	 * This method initializes pickerSplit	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getPickerSplit() {
		if (pickerSplit == null) {
			pickerSplit = new JSplitPane();
			pickerSplit.setResizeWeight(0.5D);
			pickerSplit.setRightComponent(getYPickerPanel());
			pickerSplit.setLeftComponent(getXPickerPanel());
		}
		return pickerSplit;
	}

	/**
	 * This method initializes northPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getNorthPanel() {
		if (northPanel == null) {
			yLabel = new JLabel();
			yLabel.setText("Y: ");
			xLabel = new JLabel();
			xLabel.setText("X: ");
			northPanel = new JPanel();
			northPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			// The nested getNorthPanel call returns the panel just assigned, since northPanel is
			// no longer null; BoxLayout needs the same container it lays out.
			northPanel.setLayout(new BoxLayout(getNorthPanel(), BoxLayout.X_AXIS));
			northPanel.add(xLabel, null);
			northPanel.add(getXCombo(), null);
			northPanel.add(yLabel, null);
			northPanel.add(getYCombo(), null);
		}
		return northPanel;
	}

	/**
	 * This method initializes xCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getXCombo() {
		if (xCombo == null) {
			xCombo = new JComboBox();
		}
		return xCombo;
	}

	/**
	 * This method initializes yCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getYCombo() {
		if (yCombo == null) {
			yCombo = new JComboBox();
		}
		return yCombo;
	}

	/**
	 * This method initializes pickerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPickerPanel() {
		if (pickerPanel == null) {
			pickerPanel = new JPanel();
			pickerPanel.setLayout(new BorderLayout());
			pickerPanel.add(getPickerSplit(), BorderLayout.CENTER);
			pickerPanel.add(getPickerSummaryPanel(), BorderLayout.SOUTH);
		}
		return pickerPanel;
	}

	/**
	 * This method initializes pickerSummaryPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPickerSummaryPanel() {
		if (pickerSummaryPanel == null) {
			pointSummary = new JLabel();
			pointSummary.setText("<html>X:<br>Y:</html>");
			pickerSummaryPanel = new JPanel();
			pickerSummaryPanel.setLayout(new BorderLayout());
			pickerSummaryPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			pickerSummaryPanel.add(pointSummary, BorderLayout.CENTER);
			pickerSummaryPanel.add(getAddB(), BorderLayout.EAST);
		}
		return pickerSummaryPanel;
	}

	/**
	 * This method initializes addB	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddB() {
		if (addB == null) {
			addB = new JButton();
			addB.setText("Add");
			// enabled once a pair of items has been picked
			addB.setEnabled(false);
			addB.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					addPoint();
				}
			});
		}
		return addB;
	}

	/**
	 * This method initializes canvasPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCanvasPanel() {
		if (canvasPanel == null) {
			canvasPanel = new JPanel();
			canvasPanel.setLayout(new BorderLayout());
		}
		return canvasPanel;
	}

	/**
	 * This method initializes pointsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPointsPanel() {
		if (pointsPanel == null) {
			pointsPanel = new JPanel();
			pointsPanel.setLayout(new BorderLayout());
			// The sheet shares pointsModel, so each fireTableDataChanged from addPoint refreshes
			// it.
			pointsSheet = new SpreadSheet(pointsModel);
			pointsSheet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane sp = new JScrollPane(pointsSheet);
			pointsPanel.add(sp);
		}
		return pointsPanel;
	}

	/**
	 * This method initializes xPickerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getXPickerPanel() {
		if (xPickerPanel == null) {
			xPickerPanel = new JPanel();
			xPickerPanel.setLayout(new BorderLayout());
			// The sheet is created with no model; sourcesChanged installs one during populate.
			xSheet = new SpreadSheet(null);
			xSheet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane sp = new JScrollPane(xSheet);
			xPickerPanel.add(sp);
			// Both sheets share one listener, so a change in either sheet re-reads the selection
			// of both.
			xSheet.getSelectionModel().addListSelectionListener(pickerSelListener);
		}
		return xPickerPanel;
	}

	/**
	 * This method initializes yPickerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getYPickerPanel() {
		if (yPickerPanel == null) {
			yPickerPanel = new JPanel();
			yPickerPanel.setLayout(new BorderLayout());
			ySheet = new SpreadSheet(null);
			ySheet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane sp = new JScrollPane(ySheet);
			yPickerPanel.add(sp);
			ySheet.getSelectionModel().addListSelectionListener(pickerSelListener);
		}
		return yPickerPanel;
	}

}
