package gui.agedepth;

import datastore.RootColumn;

import gui.editor.SpreadSheet;

/**
 * Implements the event picker spreadsheet
 */
public class PickerSpreadSheet extends SpreadSheet {
	
	/**
	 * Builds its own PickerModel from col, which must be non-null because the model reads col's
	 * unit.
	 */
	public PickerSpreadSheet(RootColumn col) {
		super( new PickerModel(col) );
	}
	
}
