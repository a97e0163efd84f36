package org.mule.apikit.scaffolding.internal;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * What one run of the graph mapper and template engine gave, before the scaffolder picks what to
 * return. Properties are relative path to file text; dependencies are protocol names.
 */
class ScaffoldingInternalResult {

  private final Map<String, InputStream> muleXmls;
  private final Map<String, String> properties;
  private final List<String> dependencies;
  private final Map<String, List<String>> additionalInformation;

  ScaffoldingInternalResult(Map<String, InputStream> muleXmls, Map<String, String> properties, List<String> dependencies,
                            Map<String, List<String>> additionalInformation) {
    this.muleXmls = muleXmls;
    this.properties = properties;
    this.dependencies = dependencies;
    this.additionalInformation = additionalInformation;
  }

  Map<String, InputStream> getMuleXmls() {
    return muleXmls;
  }

  Map<String, String> getProperties() {
    return properties;
  }

  List<String> getDependencies() {
    return dependencies;
  }

  Map<String, List<String>> getAdditionalInformation() {
    return additionalInformation;
  }
}
