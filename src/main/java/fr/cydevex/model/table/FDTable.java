/*
 * Base Swing table model that keeps rows in a list and column names in an array that each subclass
 * fills in its constructor. Row edits go through addRow and removeRow, which fire the matching row
 * events so attached tables refresh.
 */
package fr.cydevex.model.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The FDTable class.
 */
public abstract  class FDTable extends AbstractTableModel {

    // --- MEMBERS ---
    // members...
    protected List<Object>      m_data;
    /**
     * Must be set by the subclass before the table is displayed; its length is the column count.
     */
    protected String[]          m_header;
    // ...members

    // --- CONSTRUCTOR ---

    /**
     * Constructor of the class.
     */
    public FDTable() {
        this.m_data = new ArrayList<Object>();
    }

    // --- METHODS ---
    // methods...
    /**
     * Gets the number of rows.
     * @return int
     */
    public int getRowCount() {
        return this.m_data.size();
    }

    /**
     * Gets the number of cols.
     * @return int
     */
    public int getColumnCount() {
        return this.m_header.length;
    }

    /**
     * Gets the column name depending on the index.
     * @param columnIndex
     * @return String
     */
    @Override
    public String getColumnName(int columnIndex) {
        return this.m_header[columnIndex];
    }

    /**
     * Gets the value at the index
     * @param rowIndex
     * @param columnIndex
     * @return Object
     */
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    /**
     * This method add a row to the table data.
     * @param sValue the value of the row
     */
    public void addRow(Object sValue) {
        int _iSize = 0;
        if (!this.m_data.isEmpty()) {
            // The new row's index equals the old size; e.g. with 3 rows the value lands at index 3
            // and an insertion of row 3 is fired. An empty list gives 0 either way.
            _iSize = this.m_data.size();
        }
        this.m_data.add(sValue);
        fireTableRowsInserted(_iSize, _iSize);
    }

    /**
     * This method removes the row at the given index.
     * @param rowIndex
     */
    public void removeRow(int rowIndex) {
        // An out-of-range index throws from the list before any event fires.
        this.m_data.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
    }

    /**
     * This method removes all rows from the table data.
     */
    public void removeAllRows() {
        while (this.m_data.size() > 0) {
            // Always removing index 0 empties the list while firing one delete event per row.
            this.removeRow(0);
        }
    }

    // ...methods
}
