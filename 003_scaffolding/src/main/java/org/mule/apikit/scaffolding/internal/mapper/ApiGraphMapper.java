package org.mule.apikit.scaffolding.internal.mapper;

/**
 * Turns an API reference into a specification name plus a serialized graph.
 */
public interface ApiGraphMapper {

  ApiGraphResult buildGraph(String api);

}
