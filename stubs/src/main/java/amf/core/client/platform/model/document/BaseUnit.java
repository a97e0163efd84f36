package amf.core.client.platform.model.document;

import amf.core.internal.remote.Spec;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for AMF's parsed document, which can't be had here: the specification it was written in,
 * its endpoints (path, then operation method, then operation name) and its servers' protocols.
 */
public class BaseUnit {

  private final Spec sourceSpec;
  private final Map<String, Map<String, String>> endPoints;
  private final List<String> serverProtocols;

  public BaseUnit(Spec sourceSpec, Map<String, Map<String, String>> endPoints, List<String> serverProtocols) {
    this.sourceSpec = sourceSpec;
    this.endPoints = endPoints;
    this.serverProtocols = serverProtocols;
  }

  public Spec sourceSpec() {
    return sourceSpec;
  }

  public Map<String, Map<String, String>> endPoints() {
    return endPoints;
  }

  public List<String> serverProtocols() {
    return serverProtocols;
  }
}
