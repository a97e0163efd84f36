/*
 * Scaffolds a GraphQL SDL schema through the GraphQL mapper and the DataWeave engine, reading it
 * once from an asset zip and once from a plain file. It checks that each Query and Mutation field
 * becomes its own operation. A schema with bad syntax must make scaffold throw.
 */
package org.mule.apikit.scaffolding.internal.mapper;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mule.apikit.scaffolding.internal.TestFiles.GRAPH_TEMPLATE;
import static org.mule.apikit.scaffolding.internal.TestFiles.config;
import static org.mule.apikit.scaffolding.internal.TestFiles.text;
import static org.mule.apikit.scaffolding.internal.TestFiles.write;
import static org.mule.apikit.scaffolding.internal.TestFiles.writeAsset;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.apikit.scaffolding.api.ScaffoldingResult;
import org.mule.apikit.scaffolding.internal.APIKitScaffolder;
import org.mule.apikit.scaffolding.internal.template.DataWeaveTemplateEngine;

class GraphQLApiGraphMapperTest {

  /**
   * There are three root fields, two under Query and one under Mutation, and each is expected
   * below as one operation.
   */
  private static final String SCHEMA = "type Product { id: ID! }\n"
      + "type Query { products: [Product]\n product(id: ID!): Product }\n"
      + "type Mutation { addProduct(id: ID!): Product }\n";

  private final APIKitScaffolder scaffolder = new APIKitScaffolder(new GraphQLApiGraphMapper(), new DataWeaveTemplateEngine());

  @TempDir
  Path dir;

  @Test
  void scaffoldsEachFieldFromAnAssetZipAndFromAFile() throws IOException {
    writeAsset("com.example", "shop-graphql", "1.0.0", "graphql", Map.of("schema.graphql", SCHEMA));
    String file = write(dir.resolve("schema.graphql"), SCHEMA).toString();

    // Both sources go through the same assertions, so loading from the asset zip and reading the
    // file must give the same graph.
    for (String api : new String[] {"resource::com.example:shop-graphql:1.0.0:graphql:zip:schema.graphql", file}) {
      ScaffoldingResult result = scaffolder.scaffold(config(api, dir.toString(), GRAPH_TEMPLATE));

      assertTrue(result.success());
      String xml = text(result.generatedMuleXmls().get("api.xml"));
      for (String[] field : new String[][] {{"query", "products"}, {"query", "product"}, {"mutation", "addProduct"}}) {
        assertTrue(xml.contains("\"apiContract:path\" : \"/" + field[0] + "/" + field[1] + "\""), xml);
        // For products this is path /query/products, method query and name products; the check
        // also requires the name line to follow the method line directly, indented four spaces.
        assertTrue(xml.contains("\"apiContract:method\" : \"" + field[0] + "\",\n    \"apiContract:name\" : \"" + field[1] + "\""), xml);
      }
    }
  }

  @Test
  void sdlWithASyntaxErrorFailsNamingTheProblem() throws IOException {
    String file = write(dir.resolve("broken.graphql"), "type Query { products: [Product }").toString();

    // Unlike the template failure in the scaffolder tests, this parse failure is not collected
    // into the result's errors but escapes scaffold as an exception.
    RuntimeException failure = assertThrows(RuntimeException.class, () -> scaffolder.scaffold(config(file, dir.toString(), GRAPH_TEMPLATE)));

    assertTrue(failure.getMessage().contains("Invalid syntax"), failure.getMessage());
  }
}
