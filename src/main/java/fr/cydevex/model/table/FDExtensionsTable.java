/*
 * Table model with a single "Extensions" column in which each row is a String shown as-is;
 * getValues exposes the backing list so callers can read the stored entries directly.
 */
package fr.cydevex.model.table;

import java.util.List;

/**
 * The extensions table class.
 */
public class FDExtensionsTable extends FDTable {

    // --- CONSTRUCTOR ---

    /**
     * Constructor of the class.
     */
    public FDExtensionsTable() {
        this.m_header = new String[] { "Extensions" };

    }

    // --- METHODS ---
    // methods...
    /**
     * Get the value at coordinates.
     * @param rowIndex
     * @param columnIndex
     * @return Object
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows must be Strings; any other object added through addRow makes this cast fail.
        String _result = (String) this.m_data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return _result;
            default:
                return null;
        }
    }

    /**
     * Getter for data.
     * @return List<Object>
     */
    public List<Object> getValues() {
        // Returns the live list, so changes made through it raise no table events.
        return m_data;
    }
    // ... methods
}
