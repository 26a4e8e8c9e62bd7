/*
 * Starts a single-frame desktop application whose only startup work is showing one FDView built
 * around the application instance. Window configuration is left empty, and the static getter
 * returns the framework-managed instance of this class.
 */
package fr.cydevex.main;

import fr.cydevex.view.FDView;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class FDApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        show(new FDView(this));
    }

    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of FDApp
     */
    public static FDApp getApplication() {
        return Application.getInstance(FDApp.class);
    }

    /**
     * Main method launching the application.
     * @param args 
     */
    public static void main(String[] args) {
        // launch creates the application instance and then calls startup, so getApplication is
        // meaningful only after this call.
        launch(FDApp.class, args);
    }
}
