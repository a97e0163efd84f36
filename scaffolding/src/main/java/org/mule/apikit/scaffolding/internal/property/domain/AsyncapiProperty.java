package org.mule.apikit.scaffolding.internal.property.domain;

import java.util.Map;

/**
 * AsyncAPI settings: the connector of each server protocol, by protocol name.
 */
public class AsyncapiProperty {

  private Map<String, ProtocolProperty> protocols;

  public Map<String, ProtocolProperty> getProtocols() {
    return protocols;
  }
}
