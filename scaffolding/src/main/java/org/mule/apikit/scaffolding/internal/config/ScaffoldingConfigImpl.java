/*
 * Carries the five inputs of one scaffolding run, the API location, base path, existing
 * configuration and resource names and named templates, and returns each unchanged from the
 * ScaffoldingConfig getters, so the template engine reads exactly what the caller passed.
 */
package org.mule.apikit.scaffolding.internal.config;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.mule.apikit.scaffolding.api.ScaffoldingConfig;

public class ScaffoldingConfigImpl implements ScaffoldingConfig {

    private final String api;
    private final String basePath;
    private final Set<String> existingConfigurations;
    private final Set<String> existingResources;
    /**
     * Template name to content stream; the template engine reads each stream to its end, so a
     * second run over the same config gets consumed streams.
     */
    private final Map<String, InputStream> templates;

    /**
     * Stores the references as given, without copying or null checks.
     */
    public ScaffoldingConfigImpl(String api, String basePath, Set<String> existingConfigurations, Set<String> existingResources, Map<String, InputStream> templates) {
        this.api = api;
        this.basePath = basePath;
        this.existingConfigurations = existingConfigurations;
        this.existingResources = existingResources;
        this.templates = templates;
    }

    @Override
    public String getApi() {
        return this.api;
    }

    @Override
    public String getBasePath() {
        return this.basePath;
    }

    @Override
    public Set<String> getExistingConfigurations() {
        // May be null; the template engine treats null like an empty set.
        return this.existingConfigurations;
    }

    @Override
    public Set<String> getExistingResources() {
        // May be null; the template engine treats null like an empty set.
        return this.existingResources;
    }

    @Override
    public Map<String, InputStream> getTemplates() {
        return this.templates;
    }
}
