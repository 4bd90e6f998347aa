package gui.editor;

import gui.ErrorHandler;

import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import util.FileUtils;

public class ComboBoxRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
	// A TableCellRenderer for a JComboBox
	// Its items arrays come in two flavors:
	//    items only: This just maps directly to data in the table model
	//    items and data:  Allows a arbitrary text and/or images to be used as the display,
	//        mapping to the data.

	private static final long serialVersionUID = 1L;
	/**
	 * items and data are parallel arrays: data[i] is stored in the model and items[i] is shown.
	 * When data is non-null, both methods below index it alongside items, so the two must have
	 * equal length.
	 */
	Object[] items;
	Object[] data;
	boolean editable = false;

	public ComboBoxRenderer() {
	}

	public ComboBoxRenderer(Object[] items) {
		this.items = items;
		this.data = null;
	}

	public ComboBoxRenderer(Object[] items, Object[] data) {
		this.items = items;
		this.data = data;
	}

	public void set(Object[] items, Object[] data) {
		this.items = items;
		this.data = data;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Items are replaced in place, so this must run before getComboBox() to affect the combo. An
	 * item whose file yields no URL is logged and left as plain text.
	 */
	public void turnItemsToImages() {
		// Can allow for graphical rendering in combo boxes!  In this case, item is filename
		if (items == null) {
			return;
		}

		URL imgURL;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				imgURL = FileUtils.getURL(items[i].toString());
				if (imgURL == null) {
					ErrorHandler.log("Got a null URL for: " + items[i].toString(), ErrorHandler.ERROR);
				} else {
					// Use HTML so the image gets rendered as part of the text
					items[i] = "<html><center><img src=\"" + imgURL.toString() + "\"></center></html>";
				}
			}
		}
	}

	@Override
	public void setValue(Object value) {
		// We want to catch this and replace value based on data mapping.
		if (value != null && data != null) {
			for (int i = 0; i < data.length; i++) {
				if (value.equals(data[i])) {
					super.setValue(items[i]);
					return;
				}
			}
		}

		// If not found, just pass up the object...
		super.setValue(value);
	}

	/**
	 * Needs non-null items.
	 */
	public JComboBox getComboBox() {
		CBRComboBox cb = new CBRComboBox();
		for (int i = 0; i < items.length; i++) {
			if (data == null) {
				cb.addItem(items[i]);
			} else {
				cb.addItem(items[i], data[i]);
			}
		}
		cb.setEditable(editable);
		return cb;
	}


	public class CBRComboBox extends JComboBox {
		protected class Item {
			Object item;
			Object data;

			public String toString() {
				// We always want the display item to be whatever we feed it
				return item.toString();
			}
		}

		private static final long serialVersionUID = 1L;

		public void addItem(Object item, Object data) {
			Item i = new Item();
			i.item = item;
			i.data = data;
			super.addItem(i);
		}

		/**
		 * Returns the mapped data value instead of the wrapper, so the table stores data, not
		 * display text. Typed text in an editable combo is not an Item and is returned as is.
		 */
		public Object getSelectedItem() {
			Object ret = super.getSelectedItem();
			if (ret instanceof Item) {
				return ((Item) ret).data;
			}
			return ret;
		}
	}
}
