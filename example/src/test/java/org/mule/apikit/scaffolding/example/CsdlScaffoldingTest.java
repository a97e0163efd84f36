/*
 * Tests CSDL scaffolding end to end through APIKitScaffolder, using a one-line DataWeave template
 * whose output becomes api.xml. One test writes an OData document with two entity sets and checks
 * that each set gets collection and key paths and four operations. The other test checks that
 * malformed XML makes scaffold throw instead of returning a failed result.
 */
package org.mule.apikit.scaffolding.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.api.ScaffoldingResult;
import org.mule.apikit.scaffolding.internal.APIKitScaffolder;
import org.mule.apikit.scaffolding.internal.config.ScaffoldingConfigImpl;
import org.mule.apikit.scaffolding.internal.mapper.CsdlApiGraphMapper;
import org.mule.apikit.scaffolding.internal.template.DataWeaveTemplateEngine;

/**
 * Runs against the library's jar, as a caller does: the stylesheet is read from inside it.
 */
class CsdlScaffoldingTest {

  private final APIKitScaffolder scaffolder = new APIKitScaffolder(new CsdlApiGraphMapper(), new DataWeaveTemplateEngine());

  @TempDir
  Path dir;

  @Test
  void scaffoldsEachEntitySetOfTheContainer() throws IOException {
    // The stylesheet URL must start with "jar:", so this fails when the mapper is loaded from a
    // classes directory instead of the packaged jar.
    assertTrue(CsdlApiGraphMapper.class.getResource("/xslt/V4-CSDL-to-OpenAPI.xsl").toString().startsWith("jar:"));
    // The space in the file name exercises path handling. Both entity sets share one entity type,
    // so only the set names tell them apart in the output.
    Path csdl = Files.writeString(dir.resolve("shop with space.xml"), "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">"
        + "<edmx:DataServices><Schema Namespace=\"Shop\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">"
        + "<EntityType Name=\"Product\"><Key><PropertyRef Name=\"ID\"/></Key><Property Name=\"ID\" Type=\"Edm.Int32\"/></EntityType>"
        + "<EntityContainer Name=\"ShopService\"><EntitySet Name=\"Products\" EntityType=\"Shop.Product\"/>"
        + "<EntitySet Name=\"Orders\" EntityType=\"Shop.Product\"/></EntityContainer></Schema></edmx:DataServices></edmx:Edmx>");

    ScaffoldingResult result = scaffolder.scaffold(config(csdl.toString()));

    assertTrue(result.success());
    String xml = new String(result.generatedMuleXmls().get("api.xml").readAllBytes(), StandardCharsets.UTF_8);
    assertEquals("OAS 3.0", new CsdlApiGraphMapper().buildGraph(csdl.toString()).getSpecification());
    for (String set : new String[] {"Products", "Orders"}) {
      assertTrue(xml.contains("\"/" + set + "\"") && xml.contains("\"/" + set + "({key})\""), xml);
      for (String method : new String[] {"get", "post", "patch", "delete"}) {
        // Two sets times four methods gives eight ids, such as Products-get and Orders-delete. The
        // XML is passed as the failure message, so a miss shows the whole output.
        assertTrue(xml.contains("\"" + set + "-" + method + "\""), xml);
      }
    }
  }

  @Test
  void csdlThatIsNotWellFormedFailsTheRun() throws IOException {
    Path csdl = Files.writeString(dir.resolve("broken.xml"), "<edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">");

    RuntimeException failure = assertThrows(RuntimeException.class, () -> scaffolder.scaffold(config(csdl.toString())));

    // assertThrows also accepts subclasses, so this line pins the exact type. scaffold catches
    // only IOException and TemplateEngineError, so this failure passes through as a plain
    // RuntimeException.
    assertEquals(RuntimeException.class, failure.getClass());
  }

  private static ScaffoldingConfig config(String api) {
    // A fresh stream is made per call because a ByteArrayInputStream reads through only once, and
    // the base path is the working directory.
    String template = "%dw 2.0\n---\n$(api)";
    return new ScaffoldingConfigImpl(api, ".", Set.of(), Set.of(), Map.of("api.dwl", new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8))));
  }
}
