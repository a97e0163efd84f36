package org.mule.apikit.scaffolding.api;

/**
 * One dependency the generated XML needs, given as a coordinate plus a separate classifier.
 */
public interface ScaffoldingDependency {
    /**
     * Returns the GAV coordinate for the dependency, such as
     * com.foo:bar:1.2.3
     *
     * @return String with the GAV coordinate.
     */
    String gavCoordinate();

    /**
     * Returns the classifier for the dependency, such as
     * com.foo:bar:1.2.3 classifier "raml-fragment"
     *
     * @return String with the classifier coordinate.
     */
    String classifier();
}
