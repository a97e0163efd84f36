package org.mule.apikit.scaffolding.internal.template;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.internal.error.TemplateEngineError;
import org.mule.apikit.scaffolding.internal.mapper.ApiGraphResult;

/**
 * Renders templates with named string bindings into output files.
 */
public interface TemplateEngine {

    /**
     * Processes a set of templates using the bindings
     * @param templates a map of templates where the key is the template name and the value is the InputStream of the content
     * @param bindings the bindings to include in the engine
     * @return a map of the same size as the templates with the final configurations, the key is the name of the file and the value is the InputStream of the file
     * @throws IOException in case something happens with some IO, like getting the contents of the templates
     */
    Map<String, InputStream> execute(Map<String, InputStream> templates, Map<String, String> bindings) throws IOException;

    /**
     * Processes the config's templates with the API graph and the config's existing declarations as bindings
     * @return the final configurations, the key is the name of the file and the value is the InputStream of the file
     * @throws TemplateEngineError when a template cannot be run
     */
    Map<String, InputStream> execute(ApiGraphResult apiGraphResult, ScaffoldingConfig config) throws IOException, TemplateEngineError;

    /**
     * @return the properties files to generate, the key is the relative path and the value is the text of the file
     */
    Map<String, String> generateProperties(ApiGraphResult apiGraphResult, ScaffoldingConfig config);

    /**
     * @return the names of the protocols of the API whose connectors the generated configurations need
     */
    List<String> getDependencies(ApiGraphResult apiGraphResult, ScaffoldingConfig config) throws IOException;

    /**
     * @return a new mutable map of additional information about the generated resources
     */
    Map<String, List<String>> getAdditionalInformation(ApiGraphResult apiGraphResult, ScaffoldingConfig config);

    /**
     * @param exchangeJson the text of an Exchange asset's exchange.json
     * @return groupId:assetId:version of each of the asset's dependencies
     */
    List<String> getApiFragments(String exchangeJson) throws IOException;

}
