/*
 * Contract for model elements that expose a name.
 */
package org.mule.apikit.model;

public interface Named {
    String getName();
}
