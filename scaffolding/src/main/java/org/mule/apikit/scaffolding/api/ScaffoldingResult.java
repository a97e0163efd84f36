package org.mule.apikit.scaffolding.api;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Outcome of one scaffolding run. Maps are keyed by relative output path and hold the file
 * contents as streams.
 */
public interface ScaffoldingResult {

    /**
     * False when generation failed. APIKitScaffolder then returns an empty XML map and exactly one
     * error describing the cause.
     */
    boolean success();

    /**
     * Collects the mule xmls that were generated, with the trailing path as key, and the file as value.
     * ie. "somefolder/somefile.xml" returns that relative path and the file generated.
     *
     * @return Map of paths and contents generated.
     */
    Map<String, InputStream> generatedMuleXmls();

    /**
     * Collects the properties files that were generated, with the trailing path as key, and the file as value.
     * ie. "somefolder/somefile.properties" returns that relative path and the file generated.
     *
     * @return Map of paths and contents generated.
     */

    Map<String, InputStream> generatedPropertiesFiles();

    /**
     * Collects the errors reported by the execution
     *
     * @return List of errors.
     */
    List<ScaffoldingError> errors();

    /**
     * Collects the dependencies required by the generated xml
     *
     * @return List of dependencies in the format GroupId:artifactId:version
     */
    List<ScaffoldingDependency> dependencies();

    /**
     * Collects additional information about the generated resources
     *
     * @return Map of additional information.
     */
    Map<String, List<String>> additionalInformation();

}
