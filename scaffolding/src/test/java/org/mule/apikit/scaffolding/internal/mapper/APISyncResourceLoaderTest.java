/*
 * Checks how the resource loader for one main asset coordinate finds files: Exchange module paths
 * in their own fragment zips, plain relative names in the main zip, and failures as failed
 * futures.
 */
package org.mule.apikit.scaffolding.internal.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mule.apikit.scaffolding.internal.TestFiles.writeAsset;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class APISyncResourceLoaderTest {

  private final APISyncResourceLoader loader = new APISyncResourceLoader("resource::com.example:main-api:1.0.0:raml:zip:api.raml");

  @Test
  void readsExchangeModulesFromTheirFragmentZipAndRelativeNamesFromTheMainZip() throws Exception {
    // The module path exchange_modules/com.example/types/2.0.0/lib/types.raml leads to this
    // raml-fragment zip and then to its entry lib/types.raml.
    writeAsset("com.example", "types", "2.0.0", "raml-fragment", Map.of("lib/types.raml", "#%RAML 1.0 Library"));
    writeAsset("com.example", "main-api", "1.0.0", "raml", Map.of("api.raml", "#%RAML 1.0", "lib/common.raml", "#%RAML 1.0 DataType"));

    assertEquals("#%RAML 1.0 Library", loader.fetch("exchange_modules/com.example/types/2.0.0/lib/types.raml").get().stream());
    assertEquals("#%RAML 1.0 DataType", loader.fetch("lib/common.raml").get().stream());
  }

  @Test
  void closesTheZipOnceAResourceIsRead() throws Exception {
    writeAsset("com.example", "main-api", "1.0.0", "raml", Map.of("api.raml", "#%RAML 1.0"));

    loader.fetch("api.raml").get();

    // On Linux, /proc/self/fd lists the process's open descriptors, and none may still resolve to
    // the main zip after the read.
    for (File descriptor : new File("/proc/self/fd").listFiles()) {
      assertFalse(descriptor.getCanonicalPath().endsWith("main-api-1.0.0-raml.zip"), descriptor.getCanonicalPath());
    }
  }

  @Test
  void completesExceptionallyForNullOrAMissingResource() {
    // Both cases fail through the returned future rather than by throwing.
    assertTrue(loader.fetch(null).isCompletedExceptionally());
    assertTrue(loader.fetch("missing.raml").isCompletedExceptionally());
  }
}
