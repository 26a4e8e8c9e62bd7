package fr.cydevex.observer;

/**
 * The RBObservable class.
 */
public abstract class RBObservable {

    // --- METHODS ---
    // methods...
    /**
     * Add observer to the observer's List.
     * @param obs
     */
    public abstract void addObserver(RBObserver obs);

    /**
     * Notify the observers.
     * @param sValue
     */
    public abstract void notifyObserver(String sValue);

    /**
     * Remove the observers from the observer's List.
     */
    public abstract void removeObserver();
    // ...methods
}
