package com.belrafen.policy;

import com.belrafen.measurement.event.Event;

import java.util.List;

/**
 * Interface to state objects that can yea-or-nay messages to
 * make sure that they conform to an as-yet unspecified policy.
 */
public interface PolicyEnforcer {
    /**
     * Returns a yes or no for the whole list of events at once.
     */
    boolean enforePolicy(List<? extends Event> eventList);
}
