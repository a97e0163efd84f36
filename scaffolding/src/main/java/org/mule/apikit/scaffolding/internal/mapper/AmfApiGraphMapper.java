package org.mule.apikit.scaffolding.internal.mapper;

import amf.apicontract.client.platform.AMFBaseUnitClient;
import amf.apicontract.client.platform.AMFConfiguration;
import amf.core.client.platform.model.document.BaseUnit;
import amf.core.internal.remote.Spec;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Parses a RAML, OpenAPI or AsyncAPI document with AMF and renders it as a JSON-LD graph. The API
 * reference may be a file path, a URL or a resource:: coordinate read from the local Maven
 * repository.
 */
public class AmfApiGraphMapper implements ApiGraphMapper {

  @Override
  public ApiGraphResult buildGraph(String api) {
    return render(getClient(api).parse(api));
  }

  /**
   * Same as {@link #buildGraph(String)} for a document already in hand, which has no location for
   * its references to be resolved against.
   */
  public ApiGraphResult buildGraph(InputStream api) {
    try {
      return render(getClient("").parseContent(IOUtils.toString(api, StandardCharsets.UTF_8)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The loader is rooted at the API reference, so relative names resolve against the same
   * coordinates.
   */
  protected AMFBaseUnitClient getClient(String api) {
    return AMFConfiguration.API()
            .withResourceLoader(new APISyncResourceLoader(api))
            .baseUnitClient();
  }

  protected AMFConfiguration getConfiguration(Spec spec) {
    return AMFConfiguration.API();
  }

  private ApiGraphResult render(BaseUnit baseUnit) {
    Spec spec = baseUnit.sourceSpec();
    return new ApiGraphResult(spec.id(), getConfiguration(spec).baseUnitClient().render(baseUnit));
  }
}
