/*
 * Runs one scaffolding from the command line and prints the result to standard output. main opens
 * each argument from the fourth on as a template stream keyed by its file name. It builds a config
 * from the API reference and base path, picks a graph mapper by name, and hands both to
 * APIKitScaffolder. The result is printed in a fixed order: Mule XMLs, properties files,
 * dependencies, additional information, then errors.
 */
package org.mule.apikit.scaffolding.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.api.ScaffoldingResult;
import org.mule.apikit.scaffolding.internal.APIKitScaffolder;
import org.mule.apikit.scaffolding.internal.config.ScaffoldingConfigImpl;
import org.mule.apikit.scaffolding.internal.mapper.AmfApiGraphMapper;
import org.mule.apikit.scaffolding.internal.mapper.ApiGraphMapper;
import org.mule.apikit.scaffolding.internal.mapper.CsdlApiGraphMapper;
import org.mule.apikit.scaffolding.internal.mapper.GraphQLApiGraphMapper;
import org.mule.apikit.scaffolding.internal.mapper.GrpcApiGraphMapper;
import org.mule.apikit.scaffolding.internal.template.DataWeaveTemplateEngine;

/**
 * Does a caller's part: scaffolds an API and prints what comes back.
 * Arguments: the graph mapper (amf, csdl, graphql or grpc), the api, the base path, then template files.
 */
public class ScaffoldExample {

  public static void main(String[] args) throws IOException {
    Map<String, InputStream> templates = new LinkedHashMap<>();
    // Templates start at index 3. With fewer than three arguments the loop is skipped and building
    // the config fails with ArrayIndexOutOfBoundsException on args[1] or args[2]. The
    // LinkedHashMap keeps command-line order, and two paths with the same file name leave only the
    // later one.
    for (int i = 3; i < args.length; i++) {
      Path template = Paths.get(args[i]);
      templates.put(template.getFileName().toString(), Files.newInputStream(template));
    }
    ScaffoldingConfig config = new ScaffoldingConfigImpl(args[1], args[2], Set.of(), Set.of(), templates);
    // An unknown mapper name throws IllegalArgumentException here, before any scaffolding starts.
    ScaffoldingResult result = new APIKitScaffolder(graphMapper(args[0]), new DataWeaveTemplateEngine()).scaffold(config);

    print("Generated file", result.generatedMuleXmls());
    print("Properties file", result.generatedPropertiesFiles());
    result.dependencies().forEach(dependency -> System.out.println("Dependency: " + dependency.gavCoordinate() + " classifier " + dependency.classifier()));
    result.additionalInformation().forEach((key, values) -> System.out.println("Additional information: " + key + " = " + values));
    // Only the cause is printed, which APIKitScaffolder fills from the exception message, so an
    // exception without a message shows as "Error: null".
    result.errors().forEach(error -> System.out.println("Error: " + error.cause()));
  }

  private static ApiGraphMapper graphMapper(String name) {
    return switch (name) {
      case "amf" -> new AmfApiGraphMapper();
      case "csdl" -> new CsdlApiGraphMapper();
      case "graphql" -> new GraphQLApiGraphMapper();
      case "grpc" -> new GrpcApiGraphMapper();
      default -> throw new IllegalArgumentException("Unknown graph mapper " + name + ": expected amf, csdl, graphql or grpc");
    };
  }

  /**
   * Each stream is read to its end and decoded as UTF-8. The XML streams are the ones the result
   * stores, so reading them here uses them up.
   */
  private static void print(String kind, Map<String, InputStream> files) throws IOException {
    for (Map.Entry<String, InputStream> file : files.entrySet()) {
      System.out.println("== " + kind + ": " + file.getKey());
      System.out.println(new String(file.getValue().readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
