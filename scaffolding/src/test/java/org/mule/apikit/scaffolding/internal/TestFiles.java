/*
 * Test helpers that write API files and asset zips, build a scaffolding config around a template
 * string, and read generated streams back as UTF-8 text.
 */
package org.mule.apikit.scaffolding.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.internal.config.ScaffoldingConfigImpl;

/**
 * Files and configs for the tests. Surefire points user.home at target/home, so zips written by
 * {@link #writeAsset} are where APISyncResourceLoader reads resource:: coordinates.
 */
public final class TestFiles {

  /** A template whose output is the graph followed by the two existing-declaration bindings. */
  public static final String GRAPH_TEMPLATE = "%dw 2.0\noutput application/xml\n---\n$(api)\n$(existingConfigurations)\n$(existingResources)";

  private TestFiles() {
  }

  public static Path write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    // Files.writeString writes UTF-8 and replaces any existing file; the returned path lets
    // callers pass it on as the API location.
    return Files.writeString(file, text);
  }

  public static ScaffoldingConfig config(String api, String basePath, String template) {
    InputStream templateStream = new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8));
    // Each call wraps the template in a new stream named api.dwl, with apikit-config and api.raml
    // as the existing declarations that GRAPH_TEMPLATE prints.
    return new ScaffoldingConfigImpl(api, basePath, Set.of("apikit-config"), Set.of("api.raml"), Map.of("api.dwl", templateStream));
  }

  public static String text(InputStream stream) {
    try {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Writes the zip that resource::group:asset:version:classifier:zip:... names, holding the files.
   */
  public static void writeAsset(String group, String asset, String version, String classifier, Map<String, String> files) throws IOException {
    // For com.example, orders-events, 1.0.0 and evented-api this gives
    // .m2/repository/com/example/orders-events/1.0.0 under user.home, and the file there is
    // orders-events-1.0.0-evented-api.zip.
    Path folder = Paths.get(System.getProperty("user.home"), ".m2", "repository", group.replace('.', '/'), asset, version);
    Files.createDirectories(folder);
    try (OutputStream out = Files.newOutputStream(folder.resolve(asset + "-" + version + "-" + classifier + ".zip"));
         ZipOutputStream zip = new ZipOutputStream(out)) {
      for (Map.Entry<String, String> file : files.entrySet()) {
        // putNextEntry closes the previous entry, and closing the resources finishes the zip
        // before its file stream; Map.of gives no fixed entry order.
        zip.putNextEntry(new ZipEntry(file.getKey()));
        zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
      }
    }
  }
}
