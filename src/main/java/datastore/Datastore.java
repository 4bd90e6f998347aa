package datastore;

import gui.tree.DataColumnTreeNode;
import gui.tree.NodeChangeEvent;
import gui.tree.TreeNodeChangeEventListener;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import map.MapInformation;

/**
 * All loaded data: a root column with one RootColumn per age unit, the current one of them, the
 * patterns and the maps of the datapacks.
 */
public class Datastore {
	public RootColumn rootColumn = new RootColumn("Root", null);
	public RootColumn currentSubRoot = null;
	public PatternManager patMan = new PatternManager();

	protected Map maps = new LinkedHashMap();
	protected DefaultTreeModel editorTreeModel = null;

	public Datastore() {
		rootColumn.ds = this;
	}

	/** The RootColumn of that unit (ignoring case), made and added when missing. */
	public RootColumn getRootForUnit(String unitName) {
		Iterator iter = rootColumn.getSubColumns();
		while (iter.hasNext()) {
			RootColumn r = (RootColumn) iter.next();
			if (r.unit != null && r.unit.equals(unitName)) return r;
		}
		RootColumn r = new RootColumn(unitName, new Unit(unitName));
		rootColumn.addColumn(r);
		if (currentSubRoot == null) currentSubRoot = r;
		return r;
	}

	/** Adds the column to the current sub root (an "Ma" one when there is none). */
	public void addColumn(DataColumn col) {
		if (currentSubRoot == null) getRootForUnit("Ma");
		currentSubRoot.addColumn(col);
	}

	/** The first column of that name (ignoring case) anywhere in the tree, or null. */
	public DataColumn getColumnByName(String name) {
		return findColumn(rootColumn, name);
	}

	/** The first column of that name (ignoring case) under the sub root of that unit, or null. */
	public DataColumn getColumnByName(Unit u, String name) {
		Iterator iter = rootColumn.getSubColumns();
		while (iter.hasNext()) {
			RootColumn r = (RootColumn) iter.next();
			if (r.unit != null && r.unit.equals(u)) return findColumn(r, name);
		}
		return null;
	}

	protected DataColumn findColumn(MetaColumn mc, String name) {
		if (name == null) return null;
		Iterator iter = mc.getSubColumns();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			if (c.name.compareToIgnoreCase(name) == 0) return c;
			if (c instanceof MetaColumn) {
				DataColumn f = findColumn((MetaColumn) c, name);
				if (f != null) return f;
			}
		}
		return null;
	}

	public void addMap(MapInformation mi) {
		maps.put(mi.mapName.toLowerCase(), mi);
	}

	/** The map of that name (ignoring case), or null. */
	public MapInformation getMap(String name) {
		if (name == null) return null;
		return (MapInformation) maps.get(name.toLowerCase());
	}

	public Iterator<MapInformation> getMapIterator() {
		return maps.values().iterator();
	}

	public void writeHeader(Writer w) throws IOException {
		String u = (currentSubRoot == null || currentSubRoot.unit == null) ? "Ma" : currentSubRoot.unit.getName();
		w.write("format version:\t1.3\r\n");
		w.write("date:\t" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "\r\n");
		w.write("age units:\t" + u + "\r\n\r\n");
	}

	/** Saves the current sub root: the header, then its top columns, a blank line between two. */
	public void write(Writer w) throws IOException {
		writeHeader(w);
		if (currentSubRoot == null) return;
		Iterator iter = currentSubRoot.getSubColumns();
		while (iter.hasNext()) {
			((DataColumn) iter.next()).write(w);
			if (iter.hasNext()) w.write("\r\n");
		}
	}

	/** The column tree of the editors, built once. */
	public DefaultTreeModel getEditorTreeModel() {
		if (editorTreeModel != null) return editorTreeModel;
		final DataColumnTreeNode rootNode = new DataColumnTreeNode(rootColumn);
		final DefaultTreeModel model = new DefaultTreeModel(rootNode);
		rootNode.addChangeListener(new TreeNodeChangeEventListener() {
			public void TreeNodeChanged(final NodeChangeEvent e) {
				Runnable r = new Runnable() {
					public void run() {
						DataColumnTreeNode n = e.getNode();
						switch (e.getType()) {
						case 1:
							model.nodeChanged(n);
							break;
						case 3:
							model.nodesWereInserted(n, new int[] {e.getIndex()});
							break;
						default:
							model.nodeStructureChanged(n);
							break;
						}
					}
				};
				if (SwingUtilities.isEventDispatchThread()) r.run();
				else SwingUtilities.invokeLater(r);
			}
		});
		rootNode.createChildNodes();
		editorTreeModel = model;
		return model;
	}
}
