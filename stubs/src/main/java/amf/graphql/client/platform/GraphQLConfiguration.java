package amf.graphql.client.platform;

import amf.apicontract.client.platform.AMFConfiguration;

/**
 * Stand-in for AMF's GraphQL configuration, which can't be had here.
 */
public class GraphQLConfiguration extends AMFConfiguration {

  public static AMFConfiguration GraphQL() {
    return new GraphQLConfiguration();
  }
}
