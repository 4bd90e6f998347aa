package gui.editor;

import gui.TSCAction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A SpreadSheet is an extension of JTable.
 * </p>
 *
 */
public class SpreadSheet extends javax.swing.JTable implements java.awt.event.MouseListener {

    private static final long serialVersionUID = 1L;

    /**
     * Data model for this table
     */
    SpreadSheetTableModel dm;

    /**
     * The parent data bar for the SpreadSheet
     */
    SpreadSheetBar bar = null;

    /**
     * Show a context menu for adding / removing rows?
     */
    boolean contextMenuInsertRemove = false;

    /**
     * Extra menus for the context menu
     */
    TSCAction[] extraMenuActions = null;

    /**
     * Constructor
     * @param dataModel the data model for this SpreadSheet (if null, an empty data model will be configured)
     */
    public SpreadSheet(SpreadSheetTableModel dataModel) {
        // The base JTable is built with its default model and replaced at once by setModel below.
        super();
        // A null model is replaced by an empty SpreadSheetTableModel, so dm is never null after
        // construction.
        if(dataModel==null) {
            dataModel = new SpreadSheetTableModel();
        }
        dm = dataModel;
        setModel(dm);

        setCellSelectionEnabled(true);
        // Turn off auto-resizing
        autoResizeMode = AUTO_RESIZE_OFF;

        addMouseListener(this);

        configureEnclosingScrollPane();

        // Start with cell (0,0) selected so the working cell is defined before any bar is
        // attached.
        this.getSelectionModel().setSelectionInterval(0,0);
        this.getColumnModel().getSelectionModel().setSelectionInterval(0,0);
    }

    /**
     * Set the data model to use
     * @param dataModel the data model for this SpreadSheet
     */
    public void setDataModel(SpreadSheetTableModel dataModel) {
        dm = dataModel;
        this.setModel(dm);
    }

    /**
     * Assign a SpreadSheetBar to this SpreadSheet
     * @param bar the <code>SpreadSheetBar</code> to use for this <code>SpreadSheet</code>
     */
    public void setSpreadSheetBar(SpreadSheetBar bar) {
        this.bar = bar;
        bar.setValue(this,dm,getWorkingCellRow(),getWorkingCellColumn());
    }

    /**
     * Called when the cell selection has changed
     */
    public void changeSelection(int row, int col, boolean toggle, boolean extend) {
        // An extending drag or shift-click leaves the bar on the anchor cell; only a fresh
        // selection moves it.
        if(!extend) {
            setBarCell(row,col);
        }
        // Toggle is always passed as false, so a control-click replaces the selection instead of
        // toggling a cell.
        super.changeSelection(row,col,false,extend);
    }

    /**
     * A model change may sort other values into the working cell: the bar shows what it holds now.
     */
    public void tableChanged(javax.swing.event.TableModelEvent e) {
        super.tableChanged(e);
        setBarCell(getWorkingCellRow(),getWorkingCellColumn());
    }

    /**
     * Returns the cell renderer for the table.
     */
    public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
        return super.getCellRenderer(row,column);
    }

    /**
     * Return a custom table header for the table
     */
    protected javax.swing.table.JTableHeader createDefaultTableHeader() {
        return new javax.swing.table.JTableHeader(columnModel) {
            public String getToolTipText(java.awt.event.MouseEvent e) {
                java.awt.Point p = e.getPoint();
                // Header positions are view columns, which can be reordered; the tooltip must be
                // looked up by model index.
                int index = columnModel.getColumnIndexAtX(p.x);
                // right of the last column there is no column and no tooltip
                if(index<0) return null;
                int realIndex = columnModel.getColumn(index).getModelIndex();
                return dm.getColumnToolTip(realIndex);
            }
        };
    }

    /**
     * Set the contents to display in the cell value bar
     * @param row the row
     * @param col the column
     */
    public void setBarCell(int row, int col) {
        if(bar==null) return;
        bar.setValue(this,dm,row,col);
    }

    /**
     * Return the current working cell row (the first selected row, else the selection lead row)
     */
    public int getWorkingCellRow() {
        int[] selRows = getSelectedRows();
        // With no selected rows this falls back to the lead index, which may be -1; the bar clears
        // itself on a negative row.
        if(selRows==null || selRows.length==0) return getSelectionModel().getLeadSelectionIndex();
        return selRows[0];
    }

    /**
     * Return the current working cell column (the first selected column, else the selection lead column)
     */
    public int getWorkingCellColumn() {
        int[] selCols = getSelectedColumns();
        if(selCols==null || selCols.length==0) return getColumnModel().getSelectionModel().getLeadSelectionIndex();
        return selCols[0];
    }

    public ActionListener rowInsertRemoveListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {

            SpreadSheet table = SpreadSheet.this;

            // Dispatch uses the menu labels built in mouseReleased, "Insert N rows here" and
            // "Remove selected rows".
            if(ae.getActionCommand().startsWith("Insert")) {
                // Inserts as many rows as are selected, starting at the first selected row.
                String error = dm.addRows(table.getSelectedRowCount(),table.getSelectedRows()[0]);
                if(error!=null) {
                    // The model's error text is wrapped in html so the dialog renders any markup
                    // it contains.
                    javax.swing.JOptionPane.showMessageDialog(table,"<html>"+error+"</html>","Error inserting rows",javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            } else if (ae.getActionCommand().startsWith("Remove")) {

                // remove all selected rows from the table
                if(table.getSelectedRowCount()>0) {
                    int[] selRows = table.getSelectedRows();
                    String error = dm.removeRows(selRows);
                    if(error!=null) {
                        javax.swing.JOptionPane.showMessageDialog(table,"<html>"+error+"</html>","Error removing rows",javax.swing.JOptionPane.ERROR_MESSAGE);
                    }
                    // After removal the working cell may refer to a different or vanished row, so
                    // the bar is refreshed.
                    if(bar!=null) bar.setValue(SpreadSheet.this,dm,getWorkingCellRow(),getWorkingCellColumn());
                }

            }
        }
    };

    /**
     * Enable the context menu for adding / removing rows
     */
    public void enableRowInsertRemove() {
        this.contextMenuInsertRemove = true;
    }

    /**
     * Set extra context menus.
     * @param actions An array of actions to add to the context menu, a null action implies a separator instead.
     */
    public void setExtraMenuActions(TSCAction[] actions) {
        this.extraMenuActions = actions;
    }

    /**
     * Copy or cut cells to the clipboard
     * @param copyOnly if true, simply copy, else if false cut
     */
    public void toClipboard(boolean copyOnly) {
        // Copies the cross product of selected rows and columns, so a non-contiguous selection is
        // flattened into one grid.
        int[] selRows = getSelectedRows();
        int[] selCols = getSelectedColumns();
        String copyString = "";
        Object value;
        String newline = "\n";
        for (int rowCount = 0; rowCount < selRows.length; rowCount++) {
            if (rowCount != 0) {
                copyString = copyString + newline;
            }
            for (int colCount = 0; colCount < selCols.length; colCount++) {
                if (colCount != 0) {
                    copyString = copyString + '\t';
                }
                // A null cell adds nothing but still gets its tab, keeping columns aligned: rows
                // (A,B) and (null,D) give "A\tB\n\tD".
                value = dm.getValueAt(selRows[rowCount],selCols[colCount]);
                if(value!=null) copyString = copyString + value.toString();
                // For a cut each cell is cleared right after it is read; whole rows are removed.
                if(!copyOnly && selCols.length<dm.getColumnCount()) {
                    dm.setValueAt(null, selRows[rowCount],selCols[colCount]);
                }
            }
        }
        if(!copyOnly && selCols.length==dm.getColumnCount()) dm.removeRows(selRows);

        StringSelection ss = new StringSelection(copyString);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
    }

    /**
     * Directly set cell values (such as from the clipboard)
     * @param values values which must have a rectangular dimension
     * @param startRow first row to set
     * @param startCol first column to set
     */
    public void setCells(Object values[][], int startRow, int startCol) {
        // Negative start positions are ignored entirely rather than clipped.
        if(values==null || startRow<0 || startCol<0) {
            return;
        }
        // The rows are taken before any cell is written, so a row keeps to its own row of the
        // model even when a written age sorts it elsewhere.
        SpreadSheetTableModel.Row[] rows = new SpreadSheetTableModel.Row[values.length];
        for(int row=0;row<values.length;row++) rows[row] = dm.getRow(startRow+row);
        for(int row=0;row<values.length;row++) {
            Object[] column = values[row];
            // Each row uses its own length, so ragged input is written as given.
            for (int col = 0; col < column.length; col++) {
                rows[row].setCol(startCol+col,values[row][col]);
            }
        }
        dm.fireTableDataChanged();
    }

    /**
     * Convert a string (a clipboard string) to an array of values
     * @param s the string to convert into an array of values
     * @return an array of values which will have a rectangular dimension
     */
    public static Object[][] stringToCells(String s) {
        if(s==null) return null;

        Object[][] values = null;

        int maxCols = 0;
        // split into rows then columns
        java.util.Vector rows = new java.util.Vector();
        // CRLF must be converted before lone CR, otherwise each CRLF would become two line breaks.
        s = s.replaceAll("\r\n","\n");
        s = s.replaceAll("\r","\n");
        // StringTokenizer never returns empty tokens, so blank lines are dropped and row numbering
        // closes up.
        java.util.StringTokenizer rowTokenizer = new java.util.StringTokenizer(s,"\n");
        while(rowTokenizer.hasMoreTokens()) {
            String row = rowTokenizer.nextToken();

            if(row.length()==0) continue;

            // split each row into columns
            java.util.StringTokenizer columnTokenizer = new java.util.StringTokenizer(row,"\t",true);
            int lastUsedIndex = -1;
            // The token count is at least the number of cells, so scratch cannot overflow.
            String[] scratch = new String[columnTokenizer.countTokens()];
            int i=0;
            while(columnTokenizer.hasMoreTokens()) {
                String token = columnTokenizer.nextToken();
                if(token.compareTo("\t")==0) {
                    // Each tab advances to the next cell; cells with no text stay null.
                    i++;continue;
                } else {
                    scratch[i] = token;
                    lastUsedIndex = i;
                }
            }
            // normalise the column entries
            int colNum = lastUsedIndex + 1;
            if(maxCols < colNum) {
                maxCols = colNum;
            }
            String rowValues[] = new String[colNum];
            for(i = 0;i<=lastUsedIndex;i++) {
                rowValues[i] = scratch[i];
            }
            rows.add(rowValues);
        }
        // normalise rows as well
        values = new Object[rows.size()][maxCols];
        for(int i=0;i<rows.size();i++) {
            String[] rowValues = (String[])rows.get(i);
            for(int j=0;j<maxCols;j++) {
                if(j>=rowValues.length) {
                    values[i][j] = null;
                } else {
                    values[i][j]=rowValues[j];
                }
            }
        }

        return values;
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {;}
    public void mouseEntered(java.awt.event.MouseEvent e) {;}
    public void mouseExited(java.awt.event.MouseEvent e) {;}
    public void mousePressed(java.awt.event.MouseEvent e) {
        // X11 and macOS give the popup trigger with the press, others with the release.
        if(e.isPopupTrigger()) mouseReleased(e);
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {

        int row = rowAtPoint(new java.awt.Point(evt.getX(), evt.getY()));
        int col = columnAtPoint(new java.awt.Point(evt.getX(), evt.getY()));

	// if we clicked out of an existing selection, then change the selection 
	// to the cell clicked on
        if(!isCellSelected(row,col)) {
	    // Clearing first makes the click replace a multi-cell selection rather than add to it.
	    clearSelection();
	    this.changeSelection(row,col,false,false);
        }

        if(evt.isPopupTrigger()) {

            javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
	    if(contextMenuInsertRemove) {
            	int selRowCount = this.getSelectedRowCount();
	    	javax.swing.JMenuItem item = new javax.swing.JMenuItem("Insert "+selRowCount+(selRowCount==1?" row":" rows")+" here");
	    	item.addActionListener(rowInsertRemoveListener);
	    	menu.add(item);

	    	item = new javax.swing.JMenuItem("Remove selected "+((selRowCount==1)?"row":"rows"));
	    	item.addActionListener(rowInsertRemoveListener);
	    	menu.add(item);
	    
		// This separator only divides the row items from extra actions when both are present.
		if(extraMenuActions!=null)
		    menu.addSeparator();
	    }

	    if(extraMenuActions!=null) {
		for(int i=0;i<extraMenuActions.length;i++) {
	            // A null entry in the extra actions stands for a separator.
	            if(extraMenuActions[i]==null) {
			menu.addSeparator();
		    } else {
		        menu.add(extraMenuActions[i]);
		    }
		}
	    }
	    menu.show(evt.getComponent(), evt.getX(), evt.getY());
        }

    }
}
