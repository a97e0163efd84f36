/*
 * Passes the text read for a URL to the configuration's parser, then turns the resulting BaseUnit
 * into JSON text whose node ids are numbered from zero.
 */
package amf.apicontract.client.platform;

import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.resource.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for AMF's client, which can't be had here. It reads a document through its
 * configuration's resource loaders, else as a file path or URL, and renders a parsed document as a
 * JSON-LD graph of apiContract EndPoint, Operation and Server nodes.
 */
public class AMFBaseUnitClient {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final AMFConfiguration configuration;

  AMFBaseUnitClient(AMFConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Returns the BaseUnit directly, whereas AMF's client returns a CompletableFuture of a parse
   * result.
   */
  public BaseUnit parse(String url) {
    return parseContent(read(url));
  }

  public BaseUnit parseContent(String content) {
    return configuration.parseDocument(content);
  }

  public String render(BaseUnit baseUnit) {
    ObjectNode document = MAPPER.createObjectNode();
    document.putObject("@context").put("apiContract", "http://a.ml/vocabularies/apiContract#");
    ArrayNode graph = document.putArray("@graph");
    int index = 0;
    for (Map.Entry<String, Map<String, String>> endPoint : baseUnit.endPoints().entrySet()) {
      String endPointId = "endpoint-" + index++;
      ObjectNode endPointNode = graph.addObject().put("@id", endPointId);
      endPointNode.putArray("@type").add("apiContract:EndPoint");
      endPointNode.put("apiContract:path", endPoint.getKey());
      ArrayNode supportedOperations = endPointNode.putArray("apiContract:supportedOperation");
      endPoint.getValue().forEach((method, name) -> {
        String operationId = endPointId + "-" + method;
        supportedOperations.addObject().put("@id", operationId);
        ObjectNode operationNode = graph.addObject().put("@id", operationId);
        operationNode.putArray("@type").add("apiContract:Operation");
        operationNode.put("apiContract:method", method).put("apiContract:name", name);
      });
    }
    for (int i = 0; i < baseUnit.serverProtocols().size(); i++) {
      ObjectNode serverNode = graph.addObject().put("@id", "server-" + i);
      serverNode.putArray("@type").add("apiContract:Server");
      serverNode.put("apiContract:protocol", baseUnit.serverProtocols().get(i));
    }
    try {
      return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(document);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  private String read(String url) {
    for (ResourceLoader resourceLoader : configuration.resourceLoaders()) {
      try {
        return resourceLoader.fetch(url).get().stream();
      } catch (ExecutionException e) {
        // this loader can't read it: the next way is tried
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Interrupted while reading " + url, e);
      }
    }
    try {
      Path file = Paths.get(url);
      if (Files.isRegularFile(file)) {
        return Files.readString(file);
      }
      try (InputStream stream = new URL(url).openStream()) {
        return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot read API document " + url, e);
    }
  }
}
