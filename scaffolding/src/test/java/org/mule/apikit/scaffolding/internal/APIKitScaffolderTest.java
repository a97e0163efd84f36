/*
 * Runs the scaffolder, built on the AMF graph mapper and the DataWeave engine, on small RAML,
 * OpenAPI and AsyncAPI sources written to a temporary folder or to asset zips. GRAPH_TEMPLATE
 * prints the API graph and then the two existing-declaration sets, so each check searches that
 * text for paths, methods and names. It then inspects the properties file, dependencies, extra
 * information and errors.
 */
package org.mule.apikit.scaffolding.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mule.apikit.scaffolding.internal.TestFiles.GRAPH_TEMPLATE;
import static org.mule.apikit.scaffolding.internal.TestFiles.config;
import static org.mule.apikit.scaffolding.internal.TestFiles.text;
import static org.mule.apikit.scaffolding.internal.TestFiles.write;
import static org.mule.apikit.scaffolding.internal.TestFiles.writeAsset;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.api.ScaffoldingError;
import org.mule.apikit.scaffolding.api.ScaffoldingResult;
import org.mule.apikit.scaffolding.internal.mapper.AmfApiGraphMapper;
import org.mule.apikit.scaffolding.internal.template.DataWeaveTemplateEngine;

class APIKitScaffolderTest {

  private final APIKitScaffolder scaffolder = new APIKitScaffolder(new AmfApiGraphMapper(), new DataWeaveTemplateEngine());

  @TempDir
  Path dir;

  @Test
  void scaffoldsRamlIntoXmlWithEachResourceAndMethod() throws IOException {
    // The nested /{id} resource must come out as the full path /orders/{id}, and its delete method
    // must appear next to the parent's get.
    String api = write(dir.resolve("api.raml"), "#%RAML 1.0\ntitle: Orders\n/orders:\n  get:\n  /{id}:\n    delete:\n").toString();

    ScaffoldingResult result = scaffolder.scaffold(config(api, dir.toString(), GRAPH_TEMPLATE));

    assertTrue(result.success());
    String xml = text(result.generatedMuleXmls().get("api.xml"));
    assertTrue(xml.contains("\"apiContract:path\" : \"/orders\""), xml);
    assertTrue(xml.contains("\"apiContract:path\" : \"/orders/{id}\""), xml);
    assertTrue(xml.contains("\"apiContract:method\" : \"get\"") && xml.contains("\"apiContract:method\" : \"delete\""), xml);
    // The output ends with the two sets that config passes as existing configurations and
    // resources, one per line: ["apikit-config"] then ["api.raml"].
    assertTrue(xml.endsWith("[\"apikit-config\"]\n[\"api.raml\"]"), xml);
    // The properties file holds one line with the API location exactly as given, which here is the
    // written file's path.
    assertEquals("api.location=" + api + "\n", text(result.generatedPropertiesFiles().get("config.properties")));
    assertTrue(result.dependencies().isEmpty());
    assertTrue(result.errors().isEmpty());
  }

  @Test
  void scaffoldsOpenApi() throws IOException {
    String api = write(dir.resolve("api.yaml"), "openapi: 3.0.0\ninfo: {title: Pets, version: '1'}\npaths:\n  /pets:\n    post:\n      operationId: addPet\n").toString();

    ScaffoldingResult result = scaffolder.scaffold(config(api, dir.toString(), GRAPH_TEMPLATE));

    assertTrue(result.success());
    String xml = text(result.generatedMuleXmls().get("api.xml"));
    assertTrue(xml.contains("\"/pets\"") && xml.contains("\"apiContract:method\" : \"post\"") && xml.contains("\"addPet\""), xml);
  }

  @Test
  void asyncApiServersGiveEachListedConnectorOnce() throws IOException {
    // There are two kafka servers and one http server, so a single expected dependency means the
    // kafka connector is added once for both and the http server adds none.
    String api = write(dir.resolve("async.yaml"), "asyncapi: 2.6.0\ninfo: {title: Orders, version: '1'}\n"
        + "servers:\n  one: {url: 'k1:9092', protocol: kafka}\n  two: {url: 'k2:9092', protocol: kafka}\n  web: {url: 'h:80', protocol: http}\n"
        + "channels:\n  orders:\n    subscribe:\n      operationId: onOrder\n").toString();

    ScaffoldingResult result = scaffolder.scaffold(config(api, dir.toString(), GRAPH_TEMPLATE));

    assertTrue(result.success());
    assertTrue(text(result.generatedMuleXmls().get("api.xml")).contains("\"onOrder\""));
    assertEquals(1, result.dependencies().size());
    // The expected coordinate is the kafka entry's groupId:artifactId:version from the shipped
    // settings, and its classifier is checked on the next line.
    assertEquals("com.mulesoft.connectors:mule-kafka-connector:4.10.0", result.dependencies().get(0).gavCoordinate());
    assertEquals("mule-plugin", result.dependencies().get(0).classifier());
    assertTrue(result.generatedPropertiesFiles().containsKey("config.properties"));
  }

  @Test
  void munitTestSuiteReturnsTheXmlFilesAlone() throws IOException {
    // The publish operation has no operationId, yet the channel still appears; its path is orders,
    // with no leading slash.
    String api = write(dir.resolve("async.yaml"), "asyncapi: 2.6.0\nservers:\n  one: {url: 'k:9092', protocol: kafka}\nchannels:\n  orders:\n    publish: {}\n").toString();

    ScaffoldingResult result = scaffolder.scaffoldMunitTestSuite(config(api, dir.toString(), GRAPH_TEMPLATE));

    assertTrue(result.success());
    assertTrue(text(result.generatedMuleXmls().get("api.xml")).contains("\"apiContract:path\" : \"orders\""));
    // The MUnit suite returns no properties file, no dependencies and no extra information, even
    // though this kafka server would add a dependency in a normal scaffold.
    assertTrue(result.generatedPropertiesFiles().isEmpty());
    assertTrue(result.dependencies().isEmpty());
    assertTrue(result.additionalInformation().isEmpty());
  }

  @Test
  void templateNamingNoInputGivesOneErrorWithTheMessagesFirstParagraph() throws IOException {
    String api = write(dir.resolve("api.raml"), "#%RAML 1.0\ntitle: Orders\n/orders:\n  get:\n").toString();
    // The template references a binding the engine is never given, so rendering fails.
    ScaffoldingConfig config = config(api, dir.toString(), "%dw 2.0\n---\n<mule>\n  $(missing)\n</mule>");

    ScaffoldingResult result = scaffolder.scaffold(config);

    assertFalse(result.success());
    assertTrue(result.generatedMuleXmls().isEmpty());
    assertTrue(result.generatedPropertiesFiles().isEmpty());
    List<ScaffoldingError> errors = result.errors();
    assertEquals(1, errors.size());
    // The cause is compared exactly, so any further paragraphs of the engine's message must be
    // absent from it.
    assertEquals("Unable to resolve reference of: `missing`.", errors.get(0).cause());
    String firstLine = errors.get(0).stackTrace().lines().findFirst().orElse("");
    // The stack trace text starts with a log-style header: date, time, a bracketed field, the
    // level ERROR and the scaffolder's class name.
    assertTrue(firstLine.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[.+] ERROR " + APIKitScaffolder.class.getName()), firstLine);
    assertTrue(errors.get(0).stackTrace().lines().collect(Collectors.toList()).get(1).startsWith("org.mule.apikit.scaffolding.internal.error.TemplateEngineError"));
  }

  @Test
  void exchangeDependenciesBecomeApiFragmentsAndSwitchThePropertyToTheFatAsset() throws IOException {
    String asyncApi = "asyncapi: 2.6.0\nchannels:\n  orders:\n    publish: {}\n";
    String dependencies = "{\"dependencies\": [{\"groupId\": \"com.example\", \"assetId\": \"types\", \"version\": \"1.0.0\"},"
        + " {\"groupId\": \"com.example\", \"assetId\": \"headers\", \"version\": \"2.1.0\"}]}";
    // Version 1.0.0 lists two Exchange dependencies and 1.0.1 lists none, so the same AsyncAPI
    // text shows both outcomes.
    writeAsset("com.example", "orders-events", "1.0.0", "evented-api", Map.of("api.yaml", asyncApi, "exchange.json", dependencies));
    writeAsset("com.example", "orders-events", "1.0.1", "evented-api", Map.of("api.yaml", asyncApi, "exchange.json", "{\"dependencies\": []}"));

    ScaffoldingResult result = scaffolder.scaffold(config("resource::com.example:orders-events:1.0.0:evented-api:zip:api.yaml", dir.toString(), GRAPH_TEMPLATE));

    assertTrue(result.success());
    // API_FRAGMENTS holds each dependency as group:asset:version, in the order exchange.json lists
    // them.
    assertEquals(List.of("com.example:types:1.0.0", "com.example:headers:2.1.0"), result.additionalInformation().get(APIKitScaffolder.API_FRAGMENTS));
    // When fragments are present, the location's classifier changes from evented-api to
    // fat-evented-api, and every other part of the coordinate stays the same.
    assertEquals("api.location=resource::com.example:orders-events:1.0.0:fat-evented-api:zip:api.yaml\n", text(result.generatedPropertiesFiles().get("config.properties")));

    String withoutFragments = "resource::com.example:orders-events:1.0.1:evented-api:zip:api.yaml";
    result = scaffolder.scaffold(config(withoutFragments, dir.toString(), GRAPH_TEMPLATE));

    assertTrue(result.success());
    // Without dependencies no API_FRAGMENTS entry is added, and the location is kept as given.
    assertTrue(result.additionalInformation().isEmpty());
    assertEquals("api.location=" + withoutFragments + "\n", text(result.generatedPropertiesFiles().get("config.properties")));
  }
}
