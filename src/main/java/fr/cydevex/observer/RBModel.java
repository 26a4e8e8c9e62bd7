/*
 * Observable that keeps a list of observers and pushes string messages to them, either as one
 * value or as a tag plus a value. Observers are called directly on the notifying thread, in the
 * order they were added, and null entries are kept but skipped when notifying.
 */
package fr.cydevex.observer;

import java.util.ArrayList;

/**
 * The RBModel class.
 */
public abstract class RBModel extends RBObservable {

    // --- MEMBERS ---
    // members...
    ArrayList<RBObserver> m_observerList = new ArrayList<RBObserver>();
    // ...members

    // --- CONSTRUCTOR ---
    /**
     * Construtor of the class.
     * @param obs the RBObserver used for the update
     */
    public RBModel(RBObserver obs) {
        // A null obs is stored but never called.
        this.addObserver(obs);
    }

    /**
     * Construtor of the class.
     */
    public RBModel() {}

    // --- METHODS ---
    // methods...

    /**
     * Add observer to the observer's List.
     * @param obs
     */
    @Override
    public void addObserver(RBObserver obs) {
        // Duplicates are not filtered, so an observer added twice is notified twice.
        this.m_observerList.add(obs);
    }

    /**
     * Notify the observers.
     * @param sValue
     */
    @Override
    public void notifyObserver(String sValue) {
        if (this.m_observerList != null) {
            for (int _i = 0; _i < m_observerList.size(); _i++) {
                RBObserver obs = m_observerList.get(_i);
                if (obs != null) {
                    obs.update(sValue);
                }
            }
        }
    }

    /**
     * Notify the observers. 
     * @param sResult
     * @param sValue
     */
    public void notifyObserver(String sResult, String sValue) {
        if (this.m_observerList != null) {
            for (int _i = 0; _i < m_observerList.size(); _i++) {
                RBObserver obs = m_observerList.get(_i);
                if (obs != null) {
                    obs.update(sResult, sValue);
                }
            }
        }
    }

    /**
     * Remove the observers from the observer's List.
     */
    @Override
    public void removeObserver() {
        // Drops every observer at once by replacing the list, not one at a time.
        this.m_observerList = new ArrayList<RBObserver>();
    }

    // ...methods
}
