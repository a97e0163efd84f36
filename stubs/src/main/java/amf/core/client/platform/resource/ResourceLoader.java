package amf.core.client.platform.resource;

import amf.core.client.common.remote.Content;

import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for AMF's resource loader, which can't be had here: reads the resource of a given name.
 * A future that completes exceptionally lets the client try its next way of reading.
 */
public interface ResourceLoader {

  CompletableFuture<Content> fetch(String resource);
}
