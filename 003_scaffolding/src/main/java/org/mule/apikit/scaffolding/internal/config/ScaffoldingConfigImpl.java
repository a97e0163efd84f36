package org.mule.apikit.scaffolding.internal.config;

import java.io.InputStream;
import java.util.Map;

import org.mule.apikit.scaffolding.api.ScaffoldingConfig;

/**
 * Holds the caller's streams and maps as given, without copying or null checks.
 */
public class ScaffoldingConfigImpl implements ScaffoldingConfig {

    private final InputStream api;
    private final Map<String, InputStream> inputXmlFiles;
    private final Map<String, InputStream> templates;

    public ScaffoldingConfigImpl(InputStream api, Map<String, InputStream> inputXmlFiles, Map<String, InputStream> templates) {
        this.api = api;
        this.inputXmlFiles = inputXmlFiles;
        this.templates = templates;
    }

    @Override
    public InputStream getApi() {
        return this.api;
    }

    @Override
    public Map<String, InputStream> getExistingXmls() {
        // May be null; the scaffolder treats null like an empty map.
        return this.inputXmlFiles;
    }

    @Override
    public Map<String, InputStream> getTemplates() {
        return this.templates;
    }
}
