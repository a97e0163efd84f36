package org.mule.apikit.scaffolding.internal.mapper;

import org.mule.apikit.scaffolding.api.ScaffoldingConfig;

/**
 * Turns an API reference into a specification name plus a serialized graph.
 */
public interface ApiGraphMapper {

  ApiGraphResult buildGraph(String api);

  /**
   * For mappers that need more of the config than the API reference; the others ignore it.
   */
  default ApiGraphResult buildGraph(String api, ScaffoldingConfig config) {
    return buildGraph(api);
  }

}
