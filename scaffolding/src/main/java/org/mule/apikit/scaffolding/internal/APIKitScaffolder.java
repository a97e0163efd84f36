/*
 * Turns a ScaffoldingConfig into a ScaffoldingResult in two stages. The graph mapper first builds
 * an ApiGraphResult from the API reference, and the template engine then renders Mule XMLs,
 * property values, dependency names and additional information from that one graph. When the API
 * reference contains a colon, a sibling exchange.json is fetched to detect API fragments. Any
 * fragments found are added to the additional information and also change the evented-api property
 * values. Both public entry points swap the thread context class loader around this work and turn
 * IO or template errors into a failed result.
 */
package org.mule.apikit.scaffolding.internal;

import amf.core.client.common.remote.Content;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.mule.apikit.scaffolding.api.Scaffolder;
import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.api.ScaffoldingDependency;
import org.mule.apikit.scaffolding.api.ScaffoldingResult;
import org.mule.apikit.scaffolding.internal.error.TemplateEngineError;
import org.mule.apikit.scaffolding.internal.mapper.APISyncResourceLoader;
import org.mule.apikit.scaffolding.internal.mapper.ApiGraphMapper;
import org.mule.apikit.scaffolding.internal.mapper.ApiGraphResult;
import org.mule.apikit.scaffolding.internal.property.ApplicationProperties;
import org.mule.apikit.scaffolding.internal.property.domain.ProtocolProperty;
import org.mule.apikit.scaffolding.internal.template.TemplateEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APIKitScaffolder implements Scaffolder {

  /**
   * Key under which detected fragment names are added to the additional information map.
   */
  public static final String API_FRAGMENTS = "apiFragments";
  public static final String EXCHANGE_JSON = "exchange.json";
  public static final String COLON = ":"; // for exchange module
  public static final String EVENTED_API = "evented-api";
  public static final String FAT_EVENTED_API = "fat-evented-api";

  private final ApiGraphMapper graphMapper;
  private final TemplateEngine templateEngine;

  public APIKitScaffolder(final ApiGraphMapper graphMapper,
                          final TemplateEngine templateEngine) {
    this.graphMapper = graphMapper;
    this.templateEngine = templateEngine;
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(APIKitScaffolder.class);

  /**
   * On IOException or TemplateEngineError the error is logged and a failed result is returned with
   * no XMLs and exactly one error; the finally block gives the caller's thread back its own class
   * loader on every path.
   */
  @Override
  public ScaffoldingResult scaffold(ScaffoldingConfig scaffoldingConfig) {
    ClassLoader current = Thread.currentThread().getContextClassLoader();
    try {
      // Libraries that resolve classes or resources through the context class loader see this
      // module's classpath while the work runs.
      Thread.currentThread().setContextClassLoader(APIKitScaffolder.class.getClassLoader());
      ScaffoldingInternalResult result = getScaffoldingResult(scaffoldingConfig);
      // Dependency names are mapped to GAV coordinates here, inside the try, so an IOException
      // from loading application properties also ends in the failed result.
      return new ScaffoldingResultImpl(true, result.getMuleXmls(), Collections.emptyList(), result.getProperties(), getDependencyGAVs(result.getDependencies()), result.getAdditionalInformation());
    } catch (IOException | TemplateEngineError e) {
      LOGGER.error(e.getMessage(), e);
      return new ScaffoldingResultImpl(false, Collections.emptyMap(), Collections.singletonList(createError(e)));
    } finally {
      Thread.currentThread().setContextClassLoader(current);
    }
  }

  /**
   * Runs the same pipeline as scaffold, but the result keeps only the generated XMLs; properties,
   * dependencies and additional information are dropped.
   */
  @Override
  public ScaffoldingResult scaffoldMunitTestSuite(ScaffoldingConfig config) {
    ClassLoader current = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(APIKitScaffolder.class.getClassLoader());
      ScaffoldingInternalResult result = getScaffoldingResult(config);
      return new ScaffoldingResultImpl(true, result.getMuleXmls(), Collections.emptyList());
    } catch (IOException | TemplateEngineError e) {
      LOGGER.error(e.getMessage(), e);
      return new ScaffoldingResultImpl(false, Collections.emptyMap(), Collections.singletonList(createError(e)));
    } finally {
      Thread.currentThread().setContextClassLoader(current);
    }
  }

  /**
   * The header reads like a log line: a timestamp in yyyy-MM-dd HH:mm:ss form, the thread name in
   * brackets, then ERROR and this class's full name.
   */
  ScaffoldingErrorImpl createError(Throwable e) {
    String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    String threadName = Thread.currentThread().getName();
    String header = String.format("%s [%s] ERROR %s", timestamp, threadName, APIKitScaffolder.class.getName());
    return new ScaffoldingErrorImpl(e, e.getMessage(), header);
  }

  /**
   * The graph is built once and reused by all four template engine calls.
   */
  private ScaffoldingInternalResult getScaffoldingResult(ScaffoldingConfig scaffoldingConfig) throws IOException, TemplateEngineError {
    ApiGraphResult apiGraphResult = graphMapper.buildGraph(scaffoldingConfig.getApi(), scaffoldingConfig);
    Map<String, InputStream> muleXmls = templateEngine.execute(apiGraphResult, scaffoldingConfig);
    Map<String, String> properties = templateEngine.generateProperties(apiGraphResult, scaffoldingConfig);
    List<String> dependencies = templateEngine.getDependencies(apiGraphResult, scaffoldingConfig);
    Map<String, List<String>> additionalInformation = templateEngine.getAdditionalInformation(apiGraphResult, scaffoldingConfig);

    // API Fragments
    // fetch EXCHANGE_JSON to check if it exist
    try {
      // Fragment detection is best effort: an exception anywhere in the lookup, fetch or parsing
      // is ignored, and the result is then returned without the apiFragments entry or the property
      // rewrite.
      String exchangeJson = getExchangeJsonResource(scaffoldingConfig.getApi());
      if (exchangeJson != null) {
        // get() blocks until the fetch finishes, and a failed fetch throws into the catch below.
        Content content = new APISyncResourceLoader(exchangeJson).fetch(exchangeJson).get();
        List<String> apiFragments = templateEngine.getApiFragments(content.stream().toString());
        // Only a non-empty fragment list changes the output; put requires the engine's additional
        // information map to be mutable.
        if(apiFragments != null && !apiFragments.isEmpty()){
            additionalInformation.put(API_FRAGMENTS, apiFragments);
            updateApiPathPropertyForFragments(properties);
        }
      }
    } catch (Exception e) {}


    return new ScaffoldingInternalResult(muleXmls,
            properties,
            dependencies,
            additionalInformation);
  }

  /**
   * Keeps everything up to and including the last colon, e.g.
   * "resource::g:a:1.0.0:raml:zip:api.raml" becomes "resource::g:a:1.0.0:raml:zip:exchange.json";
   * without a colon it returns null and no fragment lookup happens.
   */
  public static String getExchangeJsonResource(String api) {
    int lastColon = api.lastIndexOf(COLON);
    if (lastColon == -1){
      return null;
    } else {
      return api.substring(0,lastColon+1) + EXCHANGE_JSON;
    }
  }

  /**
   * Each dependency name is used as a key into the asyncapi protocols from application properties,
   * and the matching property supplies the GAV and classifier.
   */
  private List<ScaffoldingDependency> getDependencyGAVs(List<String> dependencies) throws IOException {
    Map<String, ProtocolProperty> protocols = ApplicationProperties.getProperties().getAsyncapi().getProtocols();

    return dependencies
            .stream()
            .map(dependency -> {
              ProtocolProperty property = protocols.get(dependency);
              return new ScaffoldingDependencyImpl(property.toGav(), property.getClassifier());
            }).collect(Collectors.toList());
  }

  /**
   * Rewrites values in place, e.g. "x/evented-api/y" becomes "x/fat-evented-api/y"; null values
   * and values without evented-api stay unchanged.
   */
  private void updateApiPathPropertyForFragments(Map<String, String> properties) {
     properties.replaceAll((key, value) -> value != null && value.contains(EVENTED_API) ? value.replace(EVENTED_API, FAT_EVENTED_API) : value);
  }
}
