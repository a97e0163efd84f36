/*
 * Value holder for one generated dependency, pairing a GAV coordinate with its classifier;
 * APIKitScaffolder builds it from a protocol property.
 */
package org.mule.apikit.scaffolding.internal;

import org.mule.apikit.scaffolding.api.ScaffoldingDependency;

public class ScaffoldingDependencyImpl implements ScaffoldingDependency {

    String gavCoordinate;

    String classifier;

    public ScaffoldingDependencyImpl(String gavCoordinate, String classifier) {
        this.classifier = classifier;
        this.gavCoordinate = gavCoordinate;
    }

    @Override
    public String gavCoordinate() {
        return gavCoordinate;
    }

    @Override
    public String classifier() {
        return classifier;
    }
}
