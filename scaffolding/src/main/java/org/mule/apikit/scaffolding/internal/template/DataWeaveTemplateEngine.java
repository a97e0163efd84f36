/*
 * Runs DataWeave templates over an API graph to produce XML configuration files, and derives
 * related outputs from the same graph and config: a properties file with the API location, the
 * connector protocols the API's servers use, and Exchange dependency coordinates. One scripting
 * engine instance compiles every template, and one static Jackson mapper does all JSON reading and
 * writing.
 */
package org.mule.apikit.scaffolding.internal.template;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.io.IOUtils;
import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.internal.error.TemplateEngineError;
import org.mule.apikit.scaffolding.internal.mapper.ApiGraphResult;
import org.mule.apikit.scaffolding.internal.property.ApplicationProperties;
import org.mule.weave.v2.core.exception.UserException;
import org.mule.weave.v2.runtime.DataWeaveResult;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.ScriptingBindings;

public class DataWeaveTemplateEngine implements TemplateEngine {

    /**
     * These binding names are also passed as the input names when each template is compiled, so
     * templates refer to them directly.
     */
    public static final String API = "api";
    public static final String EXISTING_CONFIGURATIONS = "existingConfigurations";
    public static final String EXISTING_RESOURCES = "existingResources";
    /**
     * Key in the properties map, used as the relative path of the generated file.
     */
    public static final String CONFIG_PROPERTIES = "config.properties";
    private static final String SERVER = "apiContract:Server";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * One engine per instance compiles every template this instance runs.
     */
    private DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();

    /**
     * Existing names are serialized as JSON arrays, e.g. the set {"a"} becomes ["a"] and null
     * becomes []. A DataWeave UserException is wrapped as TemplateEngineError, while IOException
     * passes through.
     */
    @Override
    public Map<String, InputStream> execute(ApiGraphResult apiGraphResult, ScaffoldingConfig config) throws IOException, TemplateEngineError {
        Map<String, String> bindings = new HashMap<>();
        bindings.put(API, apiGraphResult.getGraphApi());
        bindings.put(EXISTING_CONFIGURATIONS, MAPPER.writeValueAsString(Objects.requireNonNullElse(config.getExistingConfigurations(), Set.of())));
        bindings.put(EXISTING_RESOURCES, MAPPER.writeValueAsString(Objects.requireNonNullElse(config.getExistingResources(), Set.of())));
        try {
            return execute(config.getTemplates(), bindings);
        } catch (UserException e) {
            throw new TemplateEngineError(e);
        }
    }

    @Override
    public Map<String, String> generateProperties(ApiGraphResult apiGraphResult, ScaffoldingConfig config) {
        Map<String, String> properties = new HashMap<>();
        // For an API of "my-api.raml" the file text is "api.location=my-api.raml" plus a newline.
        properties.put(CONFIG_PROPERTIES, "api.location=" + config.getApi() + "\n");
        return properties;
    }

    /**
     * The protocols of the API's servers that the settings list a connector for, each once.
     */
    @Override
    public List<String> getDependencies(ApiGraphResult apiGraphResult, ScaffoldingConfig config) throws IOException {
        // The protocol names that have a configured connector.
        Set<String> connectors = ApplicationProperties.getProperties().getAsyncapi().getProtocols().keySet();
        List<String> dependencies = new ArrayList<>();
        // A graph without "@graph" yields no nodes and thus an empty list.
        for (JsonNode node : MAPPER.readTree(apiGraphResult.getGraphApi()).path("@graph")) {
            String protocol = node.path("apiContract:protocol").asText();
            // The contains check keeps each protocol once, in the order its first server appears.
            if (isServer(node) && connectors.contains(protocol) && !dependencies.contains(protocol)) {
                dependencies.add(protocol);
            }
        }
        return dependencies;
    }

    private static boolean isServer(JsonNode node) {
        // Only an array @type is searched; a single string value yields no elements, so that node
        // does not count as a server.
        for (JsonNode type : node.path("@type")) {
            if (SERVER.equals(type.asText())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<String, List<String>> getAdditionalInformation(ApiGraphResult apiGraphResult, ScaffoldingConfig config) {
        // A fresh empty map on each call, so callers may add to it.
        return new HashMap<>();
    }

    @Override
    public List<String> getApiFragments(String exchangeJson) throws IOException {
        List<String> fragments = new ArrayList<>();
        // Each missing field becomes empty text, e.g. {"groupId":"g","assetId":"a"} gives "g:a:".
        for (JsonNode dependency : MAPPER.readTree(exchangeJson).path("dependencies")) {
            fragments.add(dependency.path("groupId").asText() + ":" + dependency.path("assetId").asText() + ":" + dependency.path("version").asText());
        }
        return fragments;
    }

    @Override
    public Map<String, InputStream> execute(Map<String, InputStream> templates, Map<String, String> bindingsMap) throws IOException {
        Map<String, InputStream> results = new HashMap<>();
        // The bindings, whose texts are each parsed to tell JSON apart, serve every template.
        ScriptingBindings bindings = getBindings(bindingsMap);

        for (Map.Entry<String, InputStream> template : templates.entrySet()) {
            // The whole template is read as UTF-8, which consumes its stream, and compiled with
            // every binding name declared as an input.
            DataWeaveScript compiledScript = this.dataWeaveScriptingEngine.compile(IOUtils.toString(template.getValue(), StandardCharsets.UTF_8), bindingsMap.keySet().toArray(new String[bindingsMap.keySet().size()]));
            // The same bindings are written into each compiled script; the content is cast to an
            // InputStream.
            DataWeaveResult result = compiledScript.write(bindings);
            // Templates whose names differ only after the last dot overwrite each other's output.
            results.put(getFileName(template), (InputStream) result.getContent());
        }

        return results;
    }

    private static String getFileName(Map.Entry<String, InputStream> template) {
        // Keeps the text before the last dot, so "api.dwl" becomes "api.xml"; a name without a
        // dot throws StringIndexOutOfBoundsException.
        return template.getKey().substring(0, template.getKey().lastIndexOf(".")) + ".xml";
    }

    private static ScriptingBindings getBindings(Map<String, String> bindingsMap) {
        ScriptingBindings scriptingBindings = new ScriptingBindings();
        // JSON text, such as the graph and the JSON arrays, is declared as JSON content; any other
        // text, such as existing XML, as plain text, so that it is not parsed as JSON.
        bindingsMap.forEach((k, v) -> scriptingBindings.addBinding(k, v, isJson(v) ? "application/json" : "text/plain", new HashMap<>()));

        return scriptingBindings;
    }

    /**
     * Any text Jackson can parse counts as JSON, so "42" is bound as JSON, while "<mule/>" fails
     * at its first character and is bound as plain text.
     */
    private static boolean isJson(String value) {
        try {
            return !MAPPER.readTree(value).isMissingNode();
        } catch (JsonProcessingException e) {
            return false;
        }
    }
}
