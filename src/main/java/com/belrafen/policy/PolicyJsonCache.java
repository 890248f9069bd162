/*
 * Adds storing a policy JSON string to the JSON lookup interface.
 */
package com.belrafen.policy;

public interface PolicyJsonCache extends PolicyJsonLookup {
    void savePolicyJsonString(String jsonString);
}
