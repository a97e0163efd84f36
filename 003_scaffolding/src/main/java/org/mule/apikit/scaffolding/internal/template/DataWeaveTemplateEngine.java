package org.mule.apikit.scaffolding.internal.template;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.mule.weave.v2.runtime.DataWeaveResult;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.ScriptingBindings;

/**
 * Compiles and runs each template as a DataWeave script with all bindings as inputs.
 */
public class DataWeaveTemplateEngine implements TemplateEngine {

    private DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();

    @Override
    public Map<String, InputStream> execute(Map<String, InputStream> templates, Map<String, String> bindingsMap) throws IOException {
        Map<String, InputStream> results = new HashMap<>();

        for (Map.Entry<String, InputStream> template : templates.entrySet()) {
            // Every binding name is declared as an input, so templates can reference any of them.
            DataWeaveScript compiledScript = this.dataWeaveScriptingEngine.compile(IOUtils.toString(template.getValue(), StandardCharsets.UTF_8), bindingsMap.keySet().toArray(new String[bindingsMap.keySet().size()]));
            DataWeaveResult result = compiledScript.write(getBindings(bindingsMap));
            // Templates whose names share the part before the first dot overwrite each other's
            // output.
            results.put(getFileName(template), (InputStream) result.getContent());
        }

        return results;
    }

    private static String getFileName(Map.Entry<String, InputStream> template) {
        // Keeps the text before the first dot, so "api.dwl" becomes "api.xml"; a name without a
        // dot throws StringIndexOutOfBoundsException.
        return template.getKey().substring(0, template.getKey().indexOf(".")) + ".xml";
    }

    private static ScriptingBindings getBindings(Map<String, String> bindingsMap) {
        ScriptingBindings scriptingBindings = new ScriptingBindings();
        // Every binding, including existing XML text, is declared as JSON content.
        bindingsMap.forEach((k, v) -> scriptingBindings.addBinding(k, v, "application/json", new HashMap<>()));

        return scriptingBindings;
    }
}
