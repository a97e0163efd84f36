/*
 * Parses an API definition with the AMF parser and derives one scaffolded APIkit flow per
 * operation of each endpoint, all bound to a single APIkit config. A flow gets a DataWeave
 * set-payload body built from the first example of the operation's first 2xx or 3xx response that
 * has examples, and a default flow otherwise. Parsing happens once in the constructor, so
 * apikitFlows reads the already parsed web API.
 */
package org.mule.apikit.scaffolder.parsers;

import static java.lang.String.format;
import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.toList;
import static org.mule.apikit.scaffolder.declaration.builders.MuleArtifactDeclarationBuilder.buildTransformWithSetPayload;

import amf.client.model.domain.EndPoint;
import amf.client.model.domain.Example;
import amf.client.model.domain.Operation;
import amf.client.model.domain.Response;
import amf.client.model.domain.WebApi;

import java.util.List;

import org.mule.amf.impl.ParserWrapperAmf;
import org.mule.apikit.scaffolder.model.ApikitConfig;
import org.mule.apikit.scaffolder.model.ApikitFlow;
import org.mule.apikit.scaffolder.model.ConsoleConfig;
import org.mule.parser.service.ParserService;
import org.mule.raml.interfaces.ParserType;
import org.mule.raml.interfaces.ParserWrapper;
import org.mule.raml.interfaces.model.api.ApiRef;

public class AmfParser {

  private final WebApi webApi;
  private final ApikitConfig apikitConfig;
  private ConsoleConfig consoleConfig;

  /**
   * Validation runs before parsing, so a config without an API definition fails with
   * IllegalArgumentException before any parse work.
   */
  private AmfParser(String apiDefinition, ApikitConfig apikitConfig, ConsoleConfig consoleConfig) {
    validateApikitConfig(apikitConfig);

    ApiRef apiRef = ApiRef.create(apiDefinition);
    ParserWrapper parserWrapper = new ParserService().getParser(apiRef, ParserType.AMF);
    // The cast holds because the parser was requested with ParserType.AMF.
    this.webApi = ((ParserWrapperAmf) parserWrapper).getWebApi();
    this.consoleConfig = consoleConfig;
    this.apikitConfig = apikitConfig;
  }

  public static AmfParser create(String apiDefinition, ApikitConfig apikitConfig) {
    return new AmfParser(apiDefinition, apikitConfig, new ConsoleConfig("http://localhost:8081/api"));
  }

  private void validateApikitConfig(ApikitConfig config) {
    if (config.getApiDefinition() == null) {
      throw new IllegalArgumentException(format("The given 'apiDefinition' for the configuration '%s' must not be null.", config.getName()));
    }
  }

  public static AmfParser create(String apiDefinitionPath, String apiRelativePath) {
    return new AmfParser(apiDefinitionPath, new ApikitConfig(apiRelativePath), new ConsoleConfig("http://localhost:8081/api"));
  }

  public List<ApikitFlow> apikitFlows() {
    List<EndPoint> endPoints = webApi.endPoints();
    if (endPoints.isEmpty()) {
      return emptyList();
    }

    // Flows come out in endpoint order, and within an endpoint in operation order; an endpoint
    // without operations contributes nothing.
    return endPoints.stream().flatMap(endPoint -> {
      final String path = path(endPoint);
      List<Operation> operations = endPoint.operations();
      return operations.stream().map(operation -> buildFlow(path, operation));
    }).collect(toList());
  }

  private ApikitFlow buildFlow(String endpointPath, Operation operation) {
    final String flowName = buildFlowName(endpointPath, operation);
    // orElse evaluates defaultFlow eagerly, so a default flow object is built even when an example
    // flow is chosen.
    return operation.responses().stream()
        .filter(this::hasValidExamples)
        .findFirst()
        .map(r -> buildFlow(flowName, r))
        .orElse(defaultFlow(flowName));
  }

  private String buildFlowName(String path, Operation operation) {
    return operation.method() + ":" + path + ":" + this.apikitConfig.getName();
  }

  private ApikitFlow buildFlow(String flowName, Response response) {
    // Safe to index because hasValidExamples required a non-empty example list; any further
    // examples are ignored.
    Example example = response.examples().get(0);
    String dataweave = buildPayloadFromExample(example);
    return new ApikitFlow(this.apikitConfig, flowName, buildTransformWithSetPayload(dataweave));
  }

  private static String buildPayloadFromExample(Example example) {
    // The example value is appended verbatim after a DataWeave 2.0 JSON header, so it becomes the
    // script body.
    return "%dw 2.0\noutput application/json\n---\n" + example.value();
  }

  private boolean hasValidExamples(Response response) {
    // Status 200 through 399 qualify, 400 does not; a non-numeric status code throws
    // NumberFormatException.
    final int statusCode = Integer.valueOf(response.statusCode().value());
    return statusCode >= 200 && statusCode < 400 && !response.examples().isEmpty();
  }

  private ApikitFlow defaultFlow(String flowName) {
    return new ApikitFlow(this.apikitConfig, flowName);
  }

  // Flow names use backslashes for path separators and parentheses for URI parameters
  private String path(EndPoint endPoint) {
    return endPoint.path().value().replace("/", "\\").replace("{", "(").replace("}", ")");
  }

  public ApikitConfig apikitConfig() {
    return apikitConfig;
  }

  public ConsoleConfig consoleConfig() {
    return consoleConfig;
  }
}
