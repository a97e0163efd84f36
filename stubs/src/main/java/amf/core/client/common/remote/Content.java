package amf.core.client.common.remote;

/**
 * Stand-in for AMF's fetched resource, which can't be had here: the text a resource loader read.
 * The name it was fetched by is taken and not kept, as no caller reads it back.
 */
public class Content {

  private final String stream;

  public Content(String stream, String url) {
    this.stream = stream;
  }

  public String stream() {
    return stream;
  }
}
