/*
 * Builds a BaseUnit from document text by loading it as YAML and choosing the spec from the RAML
 * header or a version key, then collects paths or channels and the operations under them.
 */
package amf.apicontract.client.platform;

import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.resource.ResourceLoader;
import amf.core.internal.remote.Spec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for AMF's API configuration, which can't be had here. It tells RAML 1.0, OpenAPI 2 and 3
 * and AsyncAPI 2 documents (YAML or JSON) apart by their content and keeps their endpoints,
 * operations and server protocols. Only the main document is read: references are not followed.
 */
public class AMFConfiguration {

  private static final Set<String> HTTP_METHODS = Set.of("get", "put", "post", "delete", "options", "head", "patch", "trace");
  private static final Set<String> ASYNC_METHODS = Set.of("publish", "subscribe");

  private final List<ResourceLoader> resourceLoaders = new ArrayList<>();

  protected AMFConfiguration() {
  }

  public static AMFConfiguration API() {
    return new AMFConfiguration();
  }

  public AMFConfiguration withResourceLoader(ResourceLoader resourceLoader) {
    resourceLoaders.add(resourceLoader);
    return this;
  }

  public AMFBaseUnitClient baseUnitClient() {
    return new AMFBaseUnitClient(this);
  }

  List<ResourceLoader> resourceLoaders() {
    return resourceLoaders;
  }

  protected BaseUnit parseDocument(String text) {
    Object loaded = new Yaml().load(text);
    Map<?, ?> document = loaded instanceof Map ? (Map<?, ?>) loaded : Map.of();
    if (text.startsWith("#%RAML 1.0")) {
      Map<String, Map<String, String>> endPoints = new LinkedHashMap<>();
      addRamlResources("", document, endPoints);
      return new BaseUnit(Spec.RAML10, endPoints, List.of());
    }
    if (String.valueOf(document.get("swagger")).startsWith("2.")) {
      return new BaseUnit(Spec.OAS20, endPoints(document.get("paths"), HTTP_METHODS), List.of());
    }
    if (String.valueOf(document.get("openapi")).startsWith("3.")) {
      return new BaseUnit(Spec.OAS30, endPoints(document.get("paths"), HTTP_METHODS), List.of());
    }
    if (String.valueOf(document.get("asyncapi")).startsWith("2.")) {
      List<String> protocols = asMap(document.get("servers")).values().stream()
          .map(server -> String.valueOf(asMap(server).get("protocol")))
          .collect(Collectors.toList());
      return new BaseUnit(Spec.ASYNC20, endPoints(document.get("channels"), ASYNC_METHODS), protocols);
    }
    throw new IllegalArgumentException("Unsupported API document: expected RAML 1.0, OpenAPI 2 or 3, or AsyncAPI 2");
  }

  /**
   * RAML nests resources: "/users" holding "/{id}" gives the endpoints /users and /users/{id}.
   */
  private static void addRamlResources(String parentPath, Map<?, ?> node, Map<String, Map<String, String>> endPoints) {
    node.forEach((key, value) -> {
      if (String.valueOf(key).startsWith("/")) {
        String path = parentPath + key;
        endPoints.put(path, operations(value, HTTP_METHODS, "displayName"));
        addRamlResources(path, asMap(value), endPoints);
      }
    });
  }

  private static Map<String, Map<String, String>> endPoints(Object paths, Set<String> methods) {
    Map<String, Map<String, String>> endPoints = new LinkedHashMap<>();
    asMap(paths).forEach((path, item) -> endPoints.put(String.valueOf(path), operations(item, methods, "operationId")));
    return endPoints;
  }

  /**
   * An operation is named by its nameKey entry, or else by its method.
   */
  private static Map<String, String> operations(Object item, Set<String> methods, String nameKey) {
    Map<String, String> operations = new LinkedHashMap<>();
    asMap(item).forEach((method, operation) -> {
      if (methods.contains(String.valueOf(method))) {
        Object name = asMap(operation).get(nameKey);
        operations.put(String.valueOf(method), String.valueOf(name != null ? name : method));
      }
    });
    return operations;
  }

  private static Map<?, ?> asMap(Object value) {
    return value instanceof Map ? (Map<?, ?>) value : Map.of();
  }
}
