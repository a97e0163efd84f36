package org.mule.apikit.scaffolding.internal.property.domain;

/**
 * The connector that serves one AsyncAPI server protocol.
 */
public class ProtocolProperty {

  private String groupId;
  private String artifactId;
  private String version;
  private String classifier;

  public String getClassifier() {
    return classifier;
  }

  /**
   * @return groupId:artifactId:version
   */
  public String toGav() {
    return groupId + ":" + artifactId + ":" + version;
  }
}
