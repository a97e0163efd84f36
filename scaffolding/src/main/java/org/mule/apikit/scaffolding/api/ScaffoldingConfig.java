package org.mule.apikit.scaffolding.api;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Inputs for one scaffolding run. getApi is passed to the graph mapper, and when it contains a
 * colon the scaffolder also looks for exchange.json beside it.
 */
public interface ScaffoldingConfig {


    /**
     * API definition
     *
     * @return {@link String} (required)
     */
    String getApi();

    /**
     * Required basePath to generate the flow resources fixture.
     *
     * @return basePath String.
     */
    String getBasePath();

    /**
     * Names of pre-existing API specification declarations of the same type.
     *
     * @return set of names.
     */
    Set<String> getExistingConfigurations();

    /**
     * Paths of pre-existing API specification declarations of the same type.
     *
     * @return set of paths.
     */
    Set<String> getExistingResources();

    /**
     * Map containing the templates (File name and contents) that will be found lexicographically
     * as the corresponding template in the mule core default set of templates
     *
     * @return Template Map
     */
    Map<String, InputStream> getTemplates();
}
