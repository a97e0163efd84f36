/*
 * A scaffolding failure, described by its cause text.
 */
package org.mule.apikit;

public interface ScaffoldingError {
    String cause();
}
