/*
 * Supplies the current Policy to callers through a single getter method.
 */
package com.belrafen.policy;

public interface PolicyGetter {
    public Policy getPolicy();
}
