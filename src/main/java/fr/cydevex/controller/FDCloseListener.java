/*
 * Window listener of the main frame: closing the window stops the running search, so its external
 * process does not outlive the application.
 */
package fr.cydevex.controller;

import fr.cydevex.view.FDView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The close listener class.
 */
public class FDCloseListener extends WindowAdapter {

    // --- MEMBERS ---
    // members...
    private FDView          m_view          = null;
    // ...members

    // --- CONSTRUCTOR ---
    /**
     * Constructor of the class.
     * @param view the view to stop when the window closes
     */
    public FDCloseListener(FDView view) {
        this.m_view = view;
    }

    // --- METHODS ---
    // methods...
    /**
     * Stops the view's search when the window is closing.
     * @param e
     */
    @Override
    public void windowClosing(WindowEvent e) {
        this.m_view.stop();
    }
    // ...methods
}
