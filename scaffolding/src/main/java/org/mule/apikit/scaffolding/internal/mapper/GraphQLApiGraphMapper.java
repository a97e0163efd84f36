/*
 * AMF-based graph mapper for GraphQL specifications.
 */
package org.mule.apikit.scaffolding.internal.mapper;

import amf.apicontract.client.platform.AMFBaseUnitClient;
import amf.apicontract.client.platform.AMFConfiguration;
import amf.core.internal.remote.Spec;
import amf.graphql.client.platform.GraphQLConfiguration;

public class GraphQLApiGraphMapper extends AmfApiGraphMapper{

  @Override
  protected AMFBaseUnitClient getClient(String api) {
    // An APISyncResourceLoader rooted at the API reference's prefix up to its last colon lets
    // relative references resolve inside the same coordinates.
    return GraphQLConfiguration.GraphQL()
            .withResourceLoader(new APISyncResourceLoader(api))
            .baseUnitClient();
  }

  @Override
  protected AMFConfiguration getConfiguration(Spec spec) {
    // The spec argument is ignored; the GraphQL configuration is always returned.
    return GraphQLConfiguration.GraphQL();
  }
}
