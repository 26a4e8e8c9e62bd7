/*
 * Checks that FDResultsTable splits a report line into two file columns and that FDFoldersTable
 * appends rows, removes them by index and fires one model event per change.
 */
package fr.cydevex.model.table;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.Test;

/**
 * The table models behind the folders and results tables.
 */
public class FDTableTest {

    @Test
    public void aReportIsSplitIntoItsTwoFiles() {
        FDResultsTable _table = new FDResultsTable();
        // Column 0 is the text before " #### " and column 1 the text up to " are the same file";
        // the second line lacks that suffix and expects "" in column 1.
        _table.addRow("/d/a b.txt #### /d/c.txt are the same file");
        _table.addRow("/d/e #### /d/f");
        assertEquals("/d/a b.txt", _table.getValueAt(0, 0));
        assertEquals("/d/c.txt", _table.getValueAt(0, 1));
        assertEquals("/d/e", _table.getValueAt(1, 0));
        assertEquals("", _table.getValueAt(1, 1));
    }

    @Test
    public void rowsAreAddedAtTheEndAndRemovedByIndex() {
        FDFoldersTable _table = new FDFoldersTable();
        final List<String> _events = new ArrayList<String>();
        // Records each event as "type@firstRow" so order and position are checked together.
        _table.addTableModelListener(e -> _events.add(e.getType() + "@" + e.getFirstRow()));
        for (String _folder : new String[] { "/a", "/b", "/c" })
            _table.addRow(_folder);
        _table.removeRow(1);
        assertEquals(Arrays.<Object>asList("/a", "/c"), _table.getValues());
        _table.removeAllRows();
        assertEquals(0, _table.getRowCount());
        int _in = TableModelEvent.INSERT, _out = TableModelEvent.DELETE;
        // removeAllRows on the two rows left fires two DELETE events, both at row 0.
        assertEquals(Arrays.asList(_in + "@0", _in + "@1", _in + "@2", _out + "@1", _out + "@0", _out + "@0"), _events);
    }
}
