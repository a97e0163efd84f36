package org.mule.apikit.scaffolding.internal.template;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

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

}
