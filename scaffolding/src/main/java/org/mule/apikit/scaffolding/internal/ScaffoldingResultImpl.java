/*
 * Holds one scaffolding outcome as given to the constructor and hands it back through the
 * ScaffoldingResult getters. Only generatedPropertiesFiles derives anything: it turns each
 * property text into a new UTF-8 stream on every call. Every other getter returns the stored
 * object itself.
 */
package org.mule.apikit.scaffolding.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.apikit.scaffolding.api.ScaffoldingDependency;
import org.mule.apikit.scaffolding.api.ScaffoldingError;
import org.mule.apikit.scaffolding.api.ScaffoldingResult;

/**
 * Result returned by APIKitScaffolder. Properties come in as relative path to file text and are
 * handed out as streams.
 */
public class ScaffoldingResultImpl implements ScaffoldingResult {

  private final boolean success;
  private final Map<String, InputStream> muleXmls;
  private final List<ScaffoldingError> errors;
  private final Map<String, String> properties;
  private final List<ScaffoldingDependency> dependencies;
  private final Map<String, List<String>> additionalInformation;

  /**
   * Nothing here checks that success agrees with errors. APIKitScaffolder passes true with an
   * empty list, or false with one error.
   */
  public ScaffoldingResultImpl(boolean success, Map<String, InputStream> muleXmls, List<ScaffoldingError> errors,
                               Map<String, String> properties, List<ScaffoldingDependency> dependencies,
                               Map<String, List<String>> additionalInformation) {
    this.success = success;
    this.muleXmls = muleXmls;
    this.errors = errors;
    this.properties = properties;
    this.dependencies = dependencies;
    this.additionalInformation = additionalInformation;
  }

  /**
   * A result with no properties, dependencies or additional information.
   */
  public ScaffoldingResultImpl(boolean success, Map<String, InputStream> muleXmls, List<ScaffoldingError> errors) {
    this(success, muleXmls, errors, Collections.emptyMap(), Collections.emptyList(), Collections.emptyMap());
  }

  @Override
  public boolean success() {
    return success;
  }

  @Override
  public Map<String, InputStream> generatedMuleXmls() {
    // Returns the stored streams, not copies, so a caller that reads one to its end leaves nothing
    // for the next reader.
    return muleXmls;
  }

  @Override
  public Map<String, InputStream> generatedPropertiesFiles() {
    // The map is built anew on each call, so every call gives fresh streams in the properties
    // map's order. For example, {"config.yaml": "a: 1"} gives one stream over those 4 bytes.
    Map<String, InputStream> files = new LinkedHashMap<>();
    properties.forEach((path, text) -> files.put(path, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    return files;
  }

  @Override
  public List<ScaffoldingError> errors() {
    return errors;
  }

  @Override
  public List<ScaffoldingDependency> dependencies() {
    return dependencies;
  }

  @Override
  public Map<String, List<String>> additionalInformation() {
    return additionalInformation;
  }
}
