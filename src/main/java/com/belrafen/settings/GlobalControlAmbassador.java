package com.belrafen.settings;

import android.content.Context;

import java.util.Queue;

/**
 * Interface to an object that keeps track of other processes that
 * also use global control. Since global control does not lock itself
 * to one exclusive thread, this class supplies a way to discover
 * other threads there might be around at any given time and to
 * interface with them.
 */
public interface GlobalControlAmbassador {

    /**
     * @return True if there are other living measurement instances,
     *  false otherwise.
     */
    boolean presenceAnnounced();

    /**
     * Announce your own presence.
     */
    void announcePresence();

    /**
     * Get a context that is compatible with the thread supplied
     * to this class.
     * @return A read-only Context filled with enough information to
     *  read from at least a prefs file. Returns null if no
     *  other context is ready to communicate.
     */
    Context getForeignContext();

    /**
     * Returns the Contexts of any other foreign threads that have
     * been discovered. Context is not parcelable.
     *
     * Note that the order of this queue will change! The head
     * of the queue will not always be the same thread if
     * cold threads are put there.
     * @return A Queue of Contexts. Will be empty if no foreign
     *  threads are present
     */
    Queue<Context> getForeignContexts();
}
