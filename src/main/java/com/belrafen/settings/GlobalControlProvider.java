package com.belrafen.settings;

/**
 * A class that represents an object that stores global control settings.
 * It can also take the intelligent step of grabbing the most
 * up-to-date settings on disk.
 */
public interface GlobalControlProvider {

    /**
     * @return the global control that this object currently has
     */
    GlobalControl getControl();

    /**
     * A way of doing this in an asynchronous as much as possible.
     *
     * @param caller The listener to get a global control for
     */
    void getControl(GlobalControlListener caller);

    /**
     * Sets this object's registered global control object to a new one,
     * and then saves the old one to disk.
     *
     * @param gc The new global control object
     */
    void saveControl(GlobalControl gc);

    /**
     * Refreshes the global control settings.
     */
    void refresh();

    /**
     * @return True if and only if the GlobalControlProvider
     * is in a 'delayed' status meaning attempts to execute
     * immediately will not succeed.
     */
    boolean isDelayed();
    /**
     * Adds a listener for global control callbacks.
     */
    void registerListener(GlobalControlListener listener);
    /**
     * Removes a listener added by registerListener.
     */
    void unregisterListener(GlobalControlListener listener);
}
