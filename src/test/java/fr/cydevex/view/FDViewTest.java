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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the main window of the running application the way a user does.
 */
public class FDViewTest {

    private static FDView view;

    @BeforeClass
    public static void launch() throws Exception {
        FDApp.main(new String[0]);
        // launch creates the application on the event thread; asking for it earlier makes another.
        edt(() -> { });
        waitFor(() -> FDApp.getApplication().getMainFrame().isShowing());
        view = (FDView) FDApp.getApplication().getMainView();
    }

    @Before
    public void reset() throws Exception {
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
        SwingUtilities.invokeLater(() -> action("showAboutBox"));
        waitFor(() -> window("About: Find Doubloons 1.0") != null);
        Window _about = window("About: Find Doubloons 1.0");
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
            for (WindowListener _l : _frame.getWindowListeners())
                if (_l instanceof FDCloseListener)
                    _l.windowClosing(new WindowEvent(_frame, WindowEvent.WINDOW_CLOSING));
        });
        assertTrue(this.<AbstractButton>get("jBrowseButton").isEnabled());
        assertFalse(this.<AbstractButton>get("jStopButton").isEnabled());
    }

    // --- helpers ---

    interface Step {
        void run() throws Exception;
    }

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

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long _end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > _end)
                fail("timed out");
            Thread.sleep(50);
        }
    }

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

    static Window window(String title) {
        for (Window _w : Window.getWindows())
            if (_w.isShowing() && _w instanceof Dialog && title.equals(((Dialog) _w).getTitle()))
                return _w;
        return null;
    }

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
