package fr.cydevex.observer;

/**
 * The RBObserver interface.
 */
public interface RBObserver {

    // --- METHODS ---
    // methods...
    /**
     * This is the update method.
     * @param sValue the value of the message sent.
     */
    public abstract void update(String sValue);

    /**
     * This is the update method with two parms.
     * @param sResult
     * @param sValue
     */
    public abstract void update(String sResult, String sValue);

    // ...methods
}
