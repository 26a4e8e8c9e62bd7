/*
 * Launches the real application once, then drives its main FDView the way a user would, reading
 * private components and models by reflection and calling its named actions. Every touch of Swing
 * goes through edt, which runs the step on the event thread, waits, and rethrows its exception on
 * the test thread; waitFor polls up to 30 s for work that ends later, such as dialogs, file
 * choosers and the external search. reset empties the four table models and m_lastUsed before each
 * test, so tests share one window but not its data. Search tests build folders in a temporary
 * folder and read the "Finished" dialog.
 */
package fr.cydevex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.cydevex.controller.FDCloseListener;
import fr.cydevex.main.FDApp;
import fr.cydevex.model.table.FDTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the main window of the running application the way a user does.
 */
public class FDViewTest {

    /**
     * Set once in launch and read by every helper through reflection.
     */
    private static FDView view;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void launch() throws Exception {
        FDApp.main(new String[0]);
        // launch creates the application on the event thread; asking for it earlier makes another.
        edt(() -> { });
        // The frame appears asynchronously, so the test waits until it is showing before taking
        // the view.
        waitFor(() -> FDApp.getApplication().getMainFrame().isShowing());
        view = (FDView) FDApp.getApplication().getMainView();
    }

    @Before
    public void reset() throws Exception {
        // Clearing runs on the event thread because removing rows fires table events into the
        // visible tables.
        edt(() -> {
            for (String _model : new String[] { "m_foldersTableModel", "m_exclusionsTableModel",
                    "m_extensionsTableModel", "m_resultsTableModel" })
                ((FDTable) get(_model)).removeAllRows();
            ((ArrayList<?>) get("m_lastUsed")).clear();
        });
    }

    @Test
    public void mainWindowOpensWithItsTitle() throws Exception {
        JFrame _frame = FDApp.getApplication().getMainFrame();
        assertEquals("Find Doubloons", _frame.getTitle());
        assertEquals("Start", this.<AbstractButton>get("jStartButton").getText());
    }

    @Test
    public void aboutBoxShowsTheApplicationAndCloses() throws Exception {
        // The About box is modal, so showing it blocks the event call until closed; invokeLater
        // leaves the test thread free to find and close it.
        SwingUtilities.invokeLater(() -> action("showAboutBox"));
        waitFor(() -> window("About: Find Doubloons 1.0") != null);
        Window _about = window("About: Find Doubloons 1.0");
        // The label names come from FDAboutBox's key + "ValueLabel" naming.
        assertEquals("1.0", find(_about, JLabel.class, "versionValueLabel").getText());
        assertEquals("CyDevEx", find(_about, JLabel.class, "vendorValueLabel").getText());
        edt(() -> find(_about, AbstractButton.class, "closeButton").doClick());
        assertFalse(_about.isShowing());
    }

    @Test
    public void closingTheWindowStopsTheSearch() throws Exception {
        edt(() -> view.start());
        assertFalse(this.<AbstractButton>get("jBrowseButton").isEnabled());
        edt(() -> {
            Frame _frame = view.getFrame();
            // Only the FDCloseListener is called, so the frame's other window listeners never run
            // and the application stays open for later tests.
            for (WindowListener _l : _frame.getWindowListeners())
                if (_l instanceof FDCloseListener)
                    _l.windowClosing(new WindowEvent(_frame, WindowEvent.WINDOW_CLOSING));
        });
        assertTrue(this.<AbstractButton>get("jBrowseButton").isEnabled());
        assertFalse(this.<AbstractButton>get("jStopButton").isEnabled());
    }

    @Test
    public void browseFillsTheFolderField() throws Exception {
        File _folder = tmp.newFolder("picked");
        // browse opens a modal file chooser, so it is queued rather than waited on; choose then
        // picks the folder.
        SwingUtilities.invokeLater(() -> action("browse"));
        choose(_folder);
        waitFor(() -> _folder.getPath().equals(this.<JTextField>get("jFolderTextField").getText()));
        // browse() enables the buttons after the text, in the same event.
        edt(() -> { });
        assertTrue(this.<AbstractButton>get("jAddButton").isEnabled());
        assertTrue(this.<AbstractButton>get("jExcludeButton").isEnabled());
    }

    @Test
    public void folderFieldEnablesAddAndExcludeOnlyWithText() throws Exception {
        type("jFolderTextField", "/data");
        assertTrue(this.<AbstractButton>get("jAddButton").isEnabled());
        assertTrue(this.<AbstractButton>get("jExcludeButton").isEnabled());
        type("jFolderTextField", "");
        assertFalse(this.<AbstractButton>get("jAddButton").isEnabled());
        assertFalse(this.<AbstractButton>get("jExcludeButton").isEnabled());
    }

    @Test
    public void foldersAndExclusionsAreAddedAndRemoved() throws Exception {
        // With one folder in the list, Start becomes enabled.
        addFolder("/data");
        assertTrue(this.<AbstractButton>get("jStartButton").isEnabled());
        type("jFolderTextField", "/data/old");
        click("jExcludeButton");
        FDTable _folders = get("m_foldersTableModel");
        FDTable _exclusions = get("m_exclusionsTableModel");
        assertEquals("/data/old", _exclusions.getValueAt(0, 0));
        // Removal uses the selected row of the table last clicked, so each table is clicked before
        // jButtonR.
        clickRow("jExclusionsTable");
        click("jButtonR");
        assertEquals(0, _exclusions.getRowCount());
        assertEquals(1, _folders.getRowCount());
        clickRow("jFoldersTable");
        click("jButtonR");
        assertEquals(0, _folders.getRowCount());
        assertEquals(0, this.<ArrayList<?>>get("m_lastUsed").size());
        assertFalse(this.<AbstractButton>get("jStartButton").isEnabled());
    }

    @Test
    public void extensionsAreAddedAndRemoved() throws Exception {
        type("jExtensionsTextField", "txt");
        click("jButtonAdd2");
        FDTable _extensions = get("m_extensionsTableModel");
        assertEquals("txt", _extensions.getValueAt(0, 0));
        clickRow("jExtensionsTable");
        click("jButtonR2");
        assertEquals(0, _extensions.getRowCount());
    }

    @Test
    public void longStatusTextIsCut() throws Exception {
        // "%200s" pads "x" to 200 characters; the label shows the first 146 plus " ...", while the
        // 150-character tail is shown whole.
        String _long = String.format("%200s", "x");
        edt(() -> view.update(_long));
        assertEquals(_long.substring(0, 146) + " ...", this.<JLabel>get("statusMessageLabel").getText());
        edt(() -> view.update(_long.substring(50)));
        assertEquals(_long.substring(50), this.<JLabel>get("statusMessageLabel").getText());
    }

    @Test
    public void progressCountsNewFirstLevelNamesThenEveryFile() throws Exception {
        File _root = tmp.newFolder("root");
        // Gives the root four first-level names: sub, c, d and e.
        for (String _name : new String[] { "sub/a", "sub/b", "c", "d", "e" }) {
            new File(_root, _name).getParentFile().mkdirs();
            new File(_root, _name).createNewFile();
        }
        String _dir = _root.getPath() + File.separator;
        addFolder(_root.getPath());
        JProgressBar _bar = get("jProgressBar1");
        edt(() -> {
            view.start();
            view.update("CURRENT_ACTION", "Listing files ...");
            view.update("Listing " + _dir + "sub" + File.separator + "a ...");
            view.update("Listing " + _dir + "sub" + File.separator + "b ...");
        });
        // Both listings under sub count once as a new first-level name: 1 of 4 gives 25; c makes 2
        // of 4, so 50.
        assertEquals(25, _bar.getValue());
        edt(() -> view.update("Listing " + _dir + "c ..."));
        assertEquals(50, _bar.getValue());
        edt(() -> {
            view.update("NB_FILES", "4 found files!");
            view.update("CURRENT_ACTION", "Comparing files ...");
            view.update("Comparing " + _dir + "sub" + File.separator + "a ...");
            view.update("Comparing " + _dir + "sub" + File.separator + "b ...");
            view.stop();
        });
        // After NB_FILES reports 4 files, two comparisons give 2 of 4, again 50.
        assertEquals(50, _bar.getValue());
    }

    /**
     * Excluding skip and keeping only txt files leaves x.txt and the "two 2" files; the folder
     * name holds a space to check paths with spaces. Exactly two pairs are expected, each with
     * x.txt first, and v.txt, whose content differs, in none.
     */
    @Test
    public void searchListsEachPairOfEqualFiles() throws Exception {
        File _one = tree();
        String _two = new File(tmp.getRoot(), "two 2").getPath();
        addFolder(_one.getPath());
        addFolder(_two);
        type("jFolderTextField", new File(_one, "skip").getPath());
        click("jExcludeButton");
        type("jExtensionsTextField", "txt");
        click("jButtonAdd2");
        click("jStartButton");
        assertTrue(finished().contains("2 pair(s)"));
        FDTable _results = get("m_resultsTableModel");
        Set<String> _pairs = new HashSet<String>();
        for (int _i = 0; _i < _results.getRowCount(); _i++)
            _pairs.add(_results.getValueAt(_i, 0) + " & " + _results.getValueAt(_i, 1));
        String _x = new File(_one, "x.txt").getPath();
        assertEquals(new HashSet<String>(Arrays.asList(_x + " & " + new File(_two, "w.txt"),
                _x + " & " + new File(_two, "u.txt"))), _pairs);
        // A finished search leaves the bar full and the inputs enabled again.
        assertEquals(100, this.<JProgressBar>get("jProgressBar1").getValue());
        assertTrue(this.<Component>get("jFolderTextField").isEnabled());
    }

    @Test
    public void stopEndsTheRunningSearch() throws Exception {
        addFolder("/usr");
        click("jStartButton");
        // Waits until the view holds both the external process and its reader thread before
        // stopping, then checks that the process has died and the inputs are back.
        waitFor(() -> get("m_process") != null && get("m_thread") != null);
        Process _process = get("m_process");
        click("jStopButton");
        waitFor(() -> !_process.isAlive());
        assertTrue(this.<Component>get("jFolderTextField").isEnabled());
        assertTrue(this.<Component>get("jBrowseButton").isEnabled());
    }

    @Test
    public void debugModeShowsTheDetailLines() throws Exception {
        addFolder(tree().getPath());
        JCheckBoxMenuItem _debug = get("jDebugCheckBoxMenuItem");
        // System.out is swapped to capture the detail lines and restored in finally, together with
        // the checkbox, so later tests run without debug.
        PrintStream _out = System.out;
        ByteArrayOutputStream _lines = new ByteArrayOutputStream();
        System.setOut(new PrintStream(_lines, true));
        try {
            edt(() -> _debug.setSelected(true));
            click("jStartButton");
            finished();
        } finally {
            System.setOut(_out);
            edt(() -> _debug.setSelected(false));
        }
        assertTrue(_lines.toString().contains("Debug: "));
    }

    @Test
    public void saveAsWritesOneLineAPair() throws Exception {
        // The result row is fed straight to the view, so no search is needed; the file must start
        // with "/d/a & /d/b" and a CRLF.
        edt(() -> view.update("RESULT_ACTION", "/d/a #### /d/b are the same file"));
        File _file = new File(tmp.getRoot(), "pairs.txt");
        click("jSaveAsMenuItem");
        choose(_file);
        // Saving happens after the chooser is approved, outside this thread, so the test waits for
        // the file to get content.
        waitFor(() -> _file.length() > 0);
        assertTrue(new String(Files.readAllBytes(_file.toPath()), "UTF-8").startsWith("/d/a & /d/b\r\n"));
    }

    // --- helpers ---

    /** Builds one/{x.txt, y.log, skip/z.txt} equal, and "two 2"/{w.txt, u.txt} equal, v.txt other. */
    File tree() throws Exception {
        File _one = tmp.newFolder("one");
        File _two = tmp.newFolder("two 2");
        new File(_one, "skip").mkdir();
        for (String _name : new String[] { "one/x.txt", "one/y.log", "one/skip/z.txt", "two 2/w.txt", "two 2/u.txt" })
            Files.write(new File(tmp.getRoot(), _name).toPath(), "same".getBytes("UTF-8"));
        Files.write(new File(_two, "v.txt").toPath(), "other".getBytes("UTF-8"));
        return _one;
    }

    /**
     * setText fires no key events, so a KEY_RELEASED is sent to the field's key listeners, which
     * update the buttons; the key code and char are arbitrary.
     */
    static void type(String fieldName, String text) throws Exception {
        edt(() -> {
            JTextField _field = get(fieldName);
            _field.setText(text);
            for (KeyListener _l : _field.getKeyListeners())
                _l.keyReleased(new KeyEvent(_field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
    }

    static void addFolder(String path) throws Exception {
        type("jFolderTextField", path);
        click("jAddButton");
    }

    static void click(String buttonName) throws Exception {
        edt(() -> FDViewTest.<AbstractButton>get(buttonName).doClick());
    }

    /**
     * Selects row 0, then calls mouseClicked only on listeners whose class name starts with
     * FDView's, which covers FDView and its nested classes and skips Swing's own table listeners.
     */
    static void clickRow(String tableName) throws Exception {
        edt(() -> {
            JTable _table = get(tableName);
            _table.setRowSelectionInterval(0, 0);
            for (MouseListener _l : _table.getMouseListeners())
                if (_l.getClass().getName().startsWith(FDView.class.getName()))
                    _l.mouseClicked(new MouseEvent(_table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
    }

    /** Waits for the "Finished" dialog, closes it and returns its message. */
    static String finished() throws Exception {
        waitFor(() -> window("Finished") != null);
        Window _dialog = window("Finished");
        // Takes the first JOptionPane in the dialog and turns its message into text.
        String _message = String.valueOf(find(_dialog, JOptionPane.class, null).getMessage());
        edt(() -> _dialog.dispose());
        return _message;
    }

    /** Picks the file in the file chooser the view opened. */
    static void choose(File file) throws Exception {
        waitFor(() -> chooser() != null);
        JFileChooser _chooser = chooser();
        edt(() -> {
            _chooser.setSelectedFile(file);
            _chooser.approveSelection();
        });
    }

    /**
     * Returns the file chooser inside the first showing dialog that holds one, or null while none
     * is open.
     */
    static JFileChooser chooser() {
        for (Window _w : Window.getWindows()) {
            JFileChooser _chooser = _w.isShowing() && _w instanceof Dialog ? find(_w, JFileChooser.class, null) : null;
            if (_chooser != null)
                return _chooser;
        }
        return null;
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * invokeAndWait takes a Runnable, which cannot throw checked exceptions, so the step's
     * exception is kept in a one-slot array and rethrown here; an empty step waits until the
     * events queued before it have run.
     */
    static void edt(Step step) throws Exception {
        Exception[] _error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception ex) {
                _error[0] = ex;
            }
        });
        if (_error[0] != null)
            throw _error[0];
    }

    /**
     * Checks the condition every 50 ms on the test thread; past 30 s, fail throws and ends the
     * loop.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long _end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > _end)
                fail("timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Reads a private FDView field of the shared view; the cast is unchecked, so a wrong T fails
     * only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(String name) throws Exception {
        Field _field = FDView.class.getDeclaredField(name);
        _field.setAccessible(true);
        return (T) _field.get(view);
    }

    static void action(String name) {
        FDApp.getApplication().getContext().getActionMap(FDView.class, view).get(name)
                .actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, name));
    }

    /**
     * Matches the exact title among showing dialogs only, so a disposed dialog is no longer found.
     */
    static Window window(String title) {
        for (Window _w : Window.getWindows())
            if (_w.isShowing() && _w instanceof Dialog && title.equals(((Dialog) _w).getTitle()))
                return _w;
        return null;
    }

    /**
     * Depth-first search of the component tree; a null name matches any component of the given
     * type, and the first match is returned.
     */
    static <T extends Component> T find(Container container, Class<T> type, String name) {
        for (Component _c : container.getComponents()) {
            if (type.isInstance(_c) && (name == null || name.equals(_c.getName())))
                return type.cast(_c);
            if (_c instanceof Container) {
                T _found = find((Container) _c, type, name);
                if (_found != null)
                    return _found;
            }
        }
        return null;
    }
}
