package com.belrafen.policy;

import java.util.Map;
import java.util.Set;

public interface Policy {
    /**
     * Gets a Long of how many seconds are allowed before the same application
     * is not considered the same session.
     * @return the Long, or null if no session timeout is present.
     */
    Long getSessionTimeout();

    /**
     * Returns true if there is a session timeout supplied to the policy.
     */
    boolean hasSessionTimeout();

    /**
     * Only the declarations are shown here, so the blackout and blacklist semantics come from the
     * implementing class.
     */
    boolean isBlackedOut();
    Set<String> getBlacklist();
    String getSalt();
    long getBlackout();
    void applyBlacklist(Map<String, ? extends Object> todoSpec);
    String encodeDeviceId(String devId);
}
