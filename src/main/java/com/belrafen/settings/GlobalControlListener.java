package com.belrafen.settings;

/**
 * An interface for callback-method settings.
 */
public interface GlobalControlListener {
    /**
     * Callback method.
     *
     * @param gc The global control object that stores the settings
     * to get from.
     */
    void callback(GlobalControl gc);
}
