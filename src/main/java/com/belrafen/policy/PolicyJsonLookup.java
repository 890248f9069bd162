package com.belrafen.policy;

/**
 * Read side of the policy JSON cache, with no write method.
 */
public interface PolicyJsonLookup {
    /**
     * @return null if cache is not found, else json string
     */
    String getPolicyJsonString();
}
