package gui.editor;

import util.FileUtils;

/**
 * A spreadsheet bar is a panel that shows the contents of a particular cell in a Spread
 * sheet at the top of the spreadsheet ala Microsoft Excel.
 *
 */
public class SpreadSheetBar extends javax.swing.JPanel implements java.awt.event.ActionListener {

    private static final long serialVersionUID = 1L;

    // Dynamic UI components
    javax.swing.JButton bAccept,bCancel,bEqual;
    gui.ModifyTextField tText;

    /**
     * The parent SpreadSheet of this SpreadSheetBar (may be null)
     */
    SpreadSheet sheet = null;

    /**
     * Data model for this SpreadSheet
     */
    SpreadSheetTableModel dm = null;


    /**
     * the currently active row
     */
    int row;

    /**
     * the currently active column
     */
    int col;

    /**
     * This original value is used when the modified value is cancelled.
     */
    Object originalValue = null;

    /**
     * Constructor
     */
    public SpreadSheetBar() {
        super();
        this.setLayout(new java.awt.BorderLayout());
        
        tText = new gui.ModifyTextField(false,true);
        this.add(tText,java.awt.BorderLayout.CENTER);
        tText.addActionListener(this);
        
        javax.swing.JToolBar buttons = new javax.swing.JToolBar(javax.swing.JToolBar.HORIZONTAL);
        
        bAccept = new javax.swing.JButton(FileUtils.getImageIcon(path.ResPath.getPath("icons.checkmark")));		bCancel = new javax.swing.JButton(FileUtils.getImageIcon(path.ResPath.getPath("icons.x")));		bEqual = new javax.swing.JButton(FileUtils.getImageIcon(path.ResPath.getPath("icons.fx")));
        bAccept.setToolTipText("Accept new text");
        bCancel.setToolTipText("Cancel any changes to text");
        bEqual.setToolTipText("Make cell dependent on another cell");
        bAccept.addActionListener(this);
        bCancel.addActionListener(this);
        bEqual.addActionListener(this);
        // Taking the focus from the field would commit its text before Cancel could drop it.
        bCancel.setFocusable(false);
        buttons.add(bAccept);buttons.add(bCancel);        buttons.setFloatable(false);
        buttons.setBorder(null);
        
        tText.setDefaultButton(bAccept);
        
        this.add(buttons,java.awt.BorderLayout.WEST);

        // Starts cleared, so all controls stay disabled until a cell is assigned.
        this.clear();
    }

    /**
     * Clear this SpreadSheetBar
     */
    public final void clear() {
        bAccept.setEnabled(false);
        bCancel.setEnabled(false);
        bEqual.setEnabled(false);
        tText.setText(null);
        tText.setEnabled(false);
        // Dropping sheet and dm makes later text-field and Cancel actions write nothing.
        sheet=null;
        dm = null;
    }

    /**
     * Sets the cell value to edit
     * @param sheet parent sheet (may be null)
     * @param dm data model for the spread sheet
     * @param row the row of the edit field
     * @param col the column of the edit field
     */
    public void setValue(SpreadSheet sheet, SpreadSheetTableModel dm, int row, int col) {
        // A negative row or column, such as a lead index of -1 when nothing is selected, clears
        // the bar instead.
        if(!(row>=0 && col>=0)) { this.clear();return; }

        this.sheet = sheet;
        this.dm = dm;
        this.row = row;
        this.col = col;

        bAccept.setEnabled(true);
        bCancel.setEnabled(true);
        // bEqual is never enabled here, so cell dependencies cannot be started from the bar.
        bEqual.setEnabled(false);
        tText.setEnabled(true);

        Object value = dm.getValueAt(row,col);
        String text = null;
        if(value!=null) {
            text = value.toString();
        }

        // The original object is kept rather than its text, so Cancel restores the value with its
        // original type.
        originalValue = value;

        tText.setText(text);
    }

    /**
     * This SpreadSheetBar is also the action listener for its sub-components.
     */
    public void actionPerformed(java.awt.event.ActionEvent ae) {

        Object source = ae.getSource();

        if(source == tText) {
            String text = tText.getText();

            if(sheet!=null && sheet.editCellAt(row,col)) {
                // Enter or focus loss puts the text through the cell's own editor, as typing in the
                // cell does: text the column's class cannot take is refused and stays in the bar.
                sheet.getCellEditor().getTableCellEditorComponent(sheet,text,true,row,col);
                if(!sheet.getCellEditor().stopCellEditing()) sheet.getCellEditor().cancelCellEditing();
            }
        } else if (source == bAccept) {
            // Accept only returns focus to the sheet; the value was already committed by the
            // field's action.
            if(sheet!=null) {
                sheet.requestFocus();
            }
        } else if (source == bCancel) {
            String text = null;
            if(originalValue!=null) text = originalValue.toString();
            tText.setText(text);
            if(dm!=null) {
                // Cancel writes the original back into the model as well, undoing any value
                // already committed from the field.
                dm.setValueAt(originalValue,row,col);
            }
            if(sheet!=null) {
                sheet.requestFocus();
            }
        }
    }
}
