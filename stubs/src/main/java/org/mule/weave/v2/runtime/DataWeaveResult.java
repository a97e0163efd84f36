package org.mule.weave.v2.runtime;

/**
 * Stand-in for a DataWeave result, which can't be had here: the written content, an InputStream.
 */
public class DataWeaveResult {

  private final Object content;

  DataWeaveResult(Object content) {
    this.content = content;
  }

  public Object getContent() {
    return content;
  }
}
