/*
 * Two-column table model that splits each stored duplicate report into the two file names it
 * contains.
 */
package fr.cydevex.model.table;

/**
 * The results table class.
 */
public class FDResultsTable extends FDTable {

    // --- CONSTRUCTOR ---

    /**
     * Constructor of the class.
     */
    public FDResultsTable() {
        this.m_header = new String[] { "File 1", "File 2" };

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
        String _result = (String) this.m_data.get(rowIndex);
        String _sValue1 = "";
        String _sValue2 = "";

        // Requires " #### " in the row; e.g. "a.txt #### b.txt are the same file" gives "a.txt"
        // here.
        _sValue1 = _result.substring(0, _result.indexOf(" #### "));

        if (_result.indexOf(" #### ") > 0 && _result.indexOf(" are the same file") > 0) {
             // Skips the 6 characters of " #### ", so the example yields "b.txt". Column 1 stays
             // empty unless both markers appear after index 0.
             _sValue2 = _result.substring(_result.indexOf(" #### ") + 6, _result.indexOf(" are the same file"));
        }


        switch (columnIndex) {
            case 0:
                return _sValue1;
            case 1:
                return _sValue2;
            default:
                return null;
        }
    }
    // ... methods
}
