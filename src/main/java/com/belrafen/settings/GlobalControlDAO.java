package com.belrafen.settings;

import android.content.Context;

public interface GlobalControlDAO {
    /**
     * Get a global control object from an initialized context
     * @param ctx An application context
     * @return A global control object if it loaded successfully
     * and quickly, otherwise null
     */
    GlobalControl get(Context ctx);

    /**
     * Loads the global control without being given a context.
     */
    GlobalControl getLocal();

    /**
     * Saves the GlobalControl object, but chooses the optimal context.
     * @param ctx    An already existing context
     * @param newGlobalControl A global control object to save
     */
    void save(Context ctx, GlobalControl newGlobalControl);

    /**
     * Saves the global control without being given a context.
     */
    void saveLocal(GlobalControl newGlobalControl);
}
