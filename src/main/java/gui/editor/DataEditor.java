/*
 * Runs the data editor window: a split pane with the datastore's editor tree of columns on the
 * left and a ColumnDataEditor on the right. Selecting a tree node hands its column to
 * ColumnDataEditor.setColumn, which rebuilds the right side and updates the cut and copy actions
 * defined here. Menu actions report back to actionPerformed, which forwards clipboard commands to
 * the editor or opens template generation and loading. Two static helpers convert between
 * <br>-separated rich text and line-separated text for editing.
 */
package gui.editor;

import datastore.DataColumn;
import datastore.Datastore;

import gui.ExtensionFileFilter;
import gui.TSCAction;
import gui.TSCSVGCanvas;
import gui.TSCreator;
import gui.transect.TemplateGen;
import gui.transect.TemplateLoader;
import gui.tree.CheckboxTreeCellEditor;
import gui.tree.CheckboxTreeCellRenderer;
import gui.tree.DataColumnTreeNode;
import gui.tree.TreeExpander;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import util.ProgramInfo;

public class DataEditor extends JFrame implements TreeSelectionListener, ActionListener {

	private static final long serialVersionUID = 1L;

	protected Datastore ds;
	protected TSCSVGCanvas preview;
	private JScrollPane treeScrollPane;
	private JMenu edit;
	private JMenu file;
	protected ColumnDataEditor editor;
	private JTree zoneTree;
	private JSplitPane pane;
	protected TSCreator tsc;

	public static boolean doIExist() throws ClassNotFoundException {
		return true;
	}

	/**
	 * Field initializers run before the constructor body, so these actions already exist when
	 * ColumnDataEditor(null, this) reads parent.cutAction and parent.copyAction.
	 */
	TSCAction exitAction = new TSCAction(this, "Exit editor", null, "Exit");
	TSCAction cutAction = new TSCAction(this, "Cut", null, "Cut");
	TSCAction copyAction = new TSCAction(this, "Copy", null, "Copy");
	TSCAction pasteAction = new TSCAction(this, "Paste", null, "Paste");
	TSCAction saveTemplateAction = new TSCAction(this, "Save Transect Template...", null, "Create and export an SVG image which can be used as a template to create a transect column in a graphical drawing program.");
	TSCAction loadTemplateAction = new TSCAction(this, "Load Transect Column from Template...", null, "");

	public DataEditor(Datastore ds, TSCreator tsc) {
		this.ds = ds;
		this.tsc = tsc;

		this.setTitle("TSCreator Data Editor");

		{
			pane = new JSplitPane();
			this.setContentPane(pane);
			pane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			// On resize 20% of extra width goes to the tree and 80% to the editor; the divider
			// starts 260 pixels from the left.
			pane.setResizeWeight(0.2);
			pane.setPreferredSize(new Dimension(592, 412));
			pane.setDividerLocation(260);

			{
				zoneTree = new JTree();
				zoneTree.setEditable(true);
				// The tree uses the datastore's editor tree model, the same model getTreeModel
				// hands to MetaColumnEditor.
				zoneTree.setModel(ds.getEditorTreeModel());
				zoneTree.setCellEditor(new CheckboxTreeCellEditor(zoneTree));
				zoneTree.setRowHeight(0);
				zoneTree.setCellRenderer(new CheckboxTreeCellRenderer());
				zoneTree.setRootVisible(false);
				zoneTree.addTreeSelectionListener(this);
				treeScrollPane = new JScrollPane(zoneTree);
				pane.add(treeScrollPane, "left");
			}
			{
				// Starts with no column, which shows a blank 400 by 300 panel until a node is
				// picked.
				editor = new ColumnDataEditor(null, this);
				pane.add(editor, "right");
			}
		}

		// Preview panel for the selected column
		preview = new TSCSVGCanvas();
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.add(new JLabel("Preview:"), BorderLayout.NORTH);
		previewPanel.add(preview, BorderLayout.CENTER);

		// Open the top-level nodes (the root is hidden, so they are its children)
		for (int i = 0; i < zoneTree.getRowCount(); i++) {
			// With the root hidden, a path count of 2 is a top-level node; children revealed by
			// expanding row i appear after it with count 3, and getRowCount is re-read each pass,
			// so they are visited but not expanded.
			if (zoneTree.getPathForRow(i).getPathCount() <= 2) {
				zoneTree.expandRow(i);
			}
		}
		TreeExpander te = new TreeExpander(zoneTree);
		te.start();

		// Nothing is selected yet, so cut and copy start disabled; paste gets an enabler backed by
		// editor.getCanPaste, since it also depends on the system clipboard.
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setTimedEnabler(
				new TSCAction.Enabler() {
					public boolean isEnabled() {
						return editor.getCanPaste();
					}
				}
		);

		loadTemplateAction.useThread(ds);

		addMenu();
		pack();
		setSize(700, 600);
	}

	protected final void addMenu() {
		{
			JMenuBar menuBar = new JMenuBar();
			this.setJMenuBar(menuBar);
			{
				file = new JMenu();
				menuBar.add(file);
				file.setText("File");
				file.add(tsc.loadReplaceWithBuiltInAction);
				file.add(tsc.loadAddWithBuiltInAction);
				file.add(tsc.loadAddFromFileAction);
				file.add(tsc.loadReplaceWithFileAction);
				// Save As is added only when ProgramInfo.isPublic() is false.
				if (!ProgramInfo.isPublic()) {
					file.addSeparator();
					file.add(tsc.saveAsAction);
				}
				file.addSeparator();
				file.add(saveTemplateAction);
				file.add(loadTemplateAction);
				file.addSeparator();
				file.add(this.exitAction);
			}
			{
				edit = new JMenu();
				menuBar.add(edit);
				edit.setText("Edit");
				edit.add(cutAction);
				edit.add(copyAction);
				edit.add(pasteAction);
			}
		}
	}

	public DefaultTreeModel getTreeModel() {
		return ds.getEditorTreeModel();
	}

	public void valueChanged(TreeSelectionEvent arg0) {
		DataColumn col = null;
		// Nodes may be DataColumns themselves or DataColumnTreeNode wrappers; any other node or an
		// empty selection passes null, which shows the blank panel.
		Object o = zoneTree.getLastSelectedPathComponent();
		if (o instanceof DataColumn) {
			col = (DataColumn) o;
		}
		if (o instanceof DataColumnTreeNode) {
			col = ((DataColumnTreeNode) o).col;
		}

		editor.setColumn(col);
	}

	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == exitAction) {
			// Exit only hides the frame, so this editor instance and its state stay in place.
			this.setVisible(false);
		} else if (source == cutAction) {
			editor.cut();
		} else if (source == copyAction) {
			editor.copy();
		} else if (source == pasteAction) {
			editor.paste();
		} else if (source == saveTemplateAction) {
			TemplateGen gen = new TemplateGen(this);
			gen.setVisible(true);
		} else if (source == loadTemplateAction) {
			JFileChooser chooser = new JFileChooser();
			ExtensionFileFilter eff = new ExtensionFileFilter();
			eff.setDescription("Patterns (*.svg)");
			eff.addExtension("svg", true);
			chooser.setFileFilter(eff);

			// The chooser directory is shared through the static TSCreator.fileChooserPath and
			// updated only when a file is approved.
			if (TSCreator.fileChooserPath != null) {
				chooser.setCurrentDirectory(TSCreator.fileChooserPath);
			}
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String path = chooser.getSelectedFile().getAbsolutePath();
				// Remember the directory for the next file chooser
				TSCreator.fileChooserPath = chooser.getCurrentDirectory();
				new TemplateLoader(this, path, ds);
			}
		}
	}

	public static String convertRichTextForEditing(String text) {
		// Convert <br> tags to one-per-line text
		String newline = System.getProperty("line.separator");
		// Only the exact forms <br> and <BR> are converted, so <Br> stays; for example a<br>b
		// becomes a, the platform line separator, then b.
		String ret = text.replaceAll("<br>", newline);
		ret = ret.replaceAll("<BR>", newline);
		return ret;
	}

	public static String convertRichTextFromEditing(String text) {
		// Reverse of the above, always producing lowercase <br>
		// \r\n must be replaced first, otherwise it would turn into 2 <br>
		String ret = text.replaceAll("\r\n", "<br>");
		ret = ret.replaceAll("\r", "<br>");
		ret = ret.replaceAll("\n", "<br>");
		return ret;
	}
}
