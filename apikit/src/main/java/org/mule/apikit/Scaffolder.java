/*
 * Contract for producing a scaffolding result from a scaffolding configuration.
 */
package org.mule.apikit;

public interface Scaffolder {
    ScaffoldingResult scaffold(ScaffoldingConfig config);
}
