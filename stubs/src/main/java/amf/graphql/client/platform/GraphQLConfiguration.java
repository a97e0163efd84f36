package amf.graphql.client.platform;

import amf.apicontract.client.platform.AMFConfiguration;
import amf.core.client.platform.model.document.BaseUnit;
import amf.core.internal.remote.Spec;

import graphql.language.ObjectTypeDefinition;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AMF's GraphQL configuration, which can't be had here. graphql-java parses the SDL;
 * each field of the Query, Mutation and Subscription types becomes the endpoint /query/field (and
 * so on) with one operation whose method is query, mutation or subscription.
 */
public class GraphQLConfiguration extends AMFConfiguration {

  private static final List<String> OPERATION_TYPES = List.of("Query", "Mutation", "Subscription");

  public static AMFConfiguration GraphQL() {
    return new GraphQLConfiguration();
  }

  @Override
  protected BaseUnit parseDocument(String text) {
    TypeDefinitionRegistry registry = new SchemaParser().parse(text);
    Map<String, Map<String, String>> endPoints = new LinkedHashMap<>();
    for (String operationType : OPERATION_TYPES) {
      String method = operationType.toLowerCase();
      registry.getType(operationType, ObjectTypeDefinition.class).ifPresent(type -> type.getFieldDefinitions()
          .forEach(field -> endPoints.put("/" + method + "/" + field.getName(), Map.of(method, field.getName()))));
    }
    return new BaseUnit(Spec.GRAPHQL, endPoints, List.of());
  }
}
