/*
 * Checks that the scaffolder, paired with the gRPC mapper, reads a serialized FileDescriptorSet
 * from the project under the base path and writes one operation per service method into api.xml.
 * Each test writes descriptors built from the two protos below into a temporary folder. It then
 * scaffolds with the graph template and inspects either the api.xml text or the
 * ScaffoldingException message. A test that checks for output must write the descriptor set before
 * it scaffolds, because a missing file is itself one of the expected failures.
 */
package org.mule.apikit.scaffolding.internal.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mule.apikit.scaffolding.internal.TestFiles.GRAPH_TEMPLATE;
import static org.mule.apikit.scaffolding.internal.TestFiles.config;
import static org.mule.apikit.scaffolding.internal.TestFiles.text;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.DescriptorProtos.MethodDescriptorProto;
import com.google.protobuf.DescriptorProtos.ServiceDescriptorProto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.apikit.scaffolding.api.ScaffoldingResult;
import org.mule.apikit.scaffolding.internal.APIKitScaffolder;
import org.mule.apikit.scaffolding.internal.exception.ScaffoldingException;
import org.mule.apikit.scaffolding.internal.template.DataWeaveTemplateEngine;

class GrpcApiGraphMapperTest {

  /**
   * The tests expect the scaffolder to find this artifact's descriptor under the file name that
   * writeProtobin uses, com-example-orders-1.0.0.protobin; one failure case changes only the
   * classifier.
   */
  private static final String API = "resource::com.example:orders:1.0.0:protobuf:zip:orders.proto";

  /**
   * Holds message types and no service, so written alone it leaves nothing to scaffold.
   */
  private static final FileDescriptorProto MESSAGES = FileDescriptorProto.newBuilder()
      .setName("shop/messages.proto").setPackage("shop").setSyntax("proto3")
      .addMessageType(DescriptorProto.newBuilder().setName("OrderRequest"))
      .addMessageType(DescriptorProto.newBuilder().setName("Order"))
      .build();

  /**
   * Takes its input and output types from messages.proto; GetOrder is unary and WatchOrders
   * streams from the server, which are the two patterns the first test looks for.
   */
  private static final FileDescriptorProto SERVICE = FileDescriptorProto.newBuilder()
      .setName("shop/orders.proto").setPackage("shop").setSyntax("proto3").addDependency("shop/messages.proto")
      .addService(ServiceDescriptorProto.newBuilder().setName("Orders")
          .addMethod(MethodDescriptorProto.newBuilder().setName("GetOrder").setInputType(".shop.OrderRequest").setOutputType(".shop.Order"))
          .addMethod(MethodDescriptorProto.newBuilder().setName("WatchOrders").setInputType(".shop.OrderRequest").setOutputType(".shop.Order")
              .setServerStreaming(true)))
      .build();

  private final APIKitScaffolder scaffolder = new APIKitScaffolder(new GrpcApiGraphMapper(), new DataWeaveTemplateEngine());

  /**
   * Each test gets a new folder, so files never carry over between tests; within one test, each
   * writeProtobin call overwrites the previous file.
   */
  @TempDir
  Path basePath;

  @Test
  void scaffoldsEachMethodWithItsPatternFromTheProtobinUnderTheBasePath() throws IOException {
    // The service file comes before the file it imports, so the mapper must resolve dependencies
    // whatever their order in the set.
    writeProtobin(SERVICE, MESSAGES);

    ScaffoldingResult result = scaffolder.scaffold(config(API, basePath.toString(), GRAPH_TEMPLATE));

    assertTrue(result.success());
    String xml = text(result.generatedMuleXmls().get("api.xml"));
    // The operation id is package, service and method joined as shop.Orders/GetOrder, and the
    // method field holds the streaming pattern.
    assertTrue(xml.contains("\"apiContract:operationId\": \"shop.Orders/GetOrder\",\n      \"apiContract:method\": \"unary\""), xml);
    assertTrue(xml.contains("\"apiContract:operationId\": \"shop.Orders/WatchOrders\",\n      \"apiContract:method\": \"server_streaming\""), xml);
  }

  @Test
  void givesEachMethodItsOwnOperationWhenNamesMeetAcrossServicesOrDifferInCase() throws IOException {
    // Returns repeats GetOrder from Orders and adds getOrder, which differs only in case; that
    // makes four methods, and each must get an operation of its own.
    writeProtobin(SERVICE.toBuilder().addService(ServiceDescriptorProto.newBuilder().setName("Returns")
        .addMethod(MethodDescriptorProto.newBuilder().setName("GetOrder").setInputType(".shop.OrderRequest").setOutputType(".shop.Order"))
        .addMethod(MethodDescriptorProto.newBuilder().setName("getOrder").setInputType(".shop.OrderRequest").setOutputType(".shop.Order")))
        .build(), MESSAGES);

    String xml = text(scaffolder.scaffold(config(API, basePath.toString(), GRAPH_TEMPLATE)).generatedMuleXmls().get("api.xml"));
    Set<String> ids = new HashSet<>();
    // The set counts each distinct @id once, so two methods mapped to the same operation would
    // bring the count below five.
    Matcher id = Pattern.compile("\"@id\": \"([^\"]+)\"").matcher(xml);
    while (id.find()) {
      ids.add(id.group(1));
    }
    // the endpoint and four methods
    assertEquals(5, ids.size(), xml);
  }

  @Test
  void failuresSayWhy() throws IOException {
    assertFails(API, "gRPC descriptor file not found");
    assertFails(API.replace(":protobuf:", ":raml:"), "Expected classifier 'protobuf' or 'fat-protobuf', got: raml");

    writeProtobin(MESSAGES);
    assertFails(API, "contains no services or methods");

    // Each file now depends on the other: messages on orders and orders on messages.
    writeProtobin(MESSAGES.toBuilder().addDependency("shop/orders.proto").build(), SERVICE);
    assertFails(API, "Circular dependency detected");
  }

  private void assertFails(String api, String why) {
    // The full exception message is passed as the assertion message, so a failed check shows what
    // was actually raised.
    ScaffoldingException failure = assertThrows(ScaffoldingException.class, () -> scaffolder.scaffold(config(api, basePath.toString(), GRAPH_TEMPLATE)));
    assertTrue(failure.getMessage().contains(why), failure.getMessage());
  }

  private void writeProtobin(FileDescriptorProto... files) throws IOException {
    Path grpc = Files.createDirectories(basePath.resolve("src/main/resources/grpc"));
    FileDescriptorSet.Builder descriptorSet = FileDescriptorSet.newBuilder();
    for (FileDescriptorProto file : files) {
      descriptorSet.addFile(file);
    }
    Files.write(grpc.resolve("com-example-orders-1.0.0.protobin"), descriptorSet.build().toByteArray());
  }
}
