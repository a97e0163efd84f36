package amf.core.internal.remote;

/**
 * Stand-in for AMF's specification names, which can't be had here: the kinds of API document that
 * the stand-in parser tells apart.
 */
public enum Spec {
  RAML10("RAML 1.0"),
  OAS20("OAS 2.0"),
  OAS30("OAS 3.0"),
  ASYNC20("ASYNC 2.0"),
  GRAPHQL("GraphQL");

  private final String id;

  Spec(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }
}
