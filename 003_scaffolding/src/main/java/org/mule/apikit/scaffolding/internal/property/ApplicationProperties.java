package org.mule.apikit.scaffolding.internal.property;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.mule.apikit.scaffolding.internal.property.domain.AsyncapiProperty;

/**
 * Settings shipped with the library in application.json beside this class: for each AsyncAPI server
 * protocol that has a connector, the connector's coordinate.
 */
public class ApplicationProperties {

  private static final String SETTINGS = "application.json";

  private AsyncapiProperty asyncapi;

  public static ApplicationProperties getProperties() throws IOException {
    try (InputStream settings = ApplicationProperties.class.getResourceAsStream(SETTINGS)) {
      return new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
          .readValue(settings, ApplicationProperties.class);
    }
  }

  public AsyncapiProperty getAsyncapi() {
    return asyncapi;
  }
}
