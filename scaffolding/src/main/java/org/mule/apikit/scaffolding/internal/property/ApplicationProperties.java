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

  private static ApplicationProperties properties;

  private AsyncapiProperty asyncapi;

  /**
   * Read once: the settings ship inside the library, and both the template engine and the
   * scaffolder ask for them on every run.
   */
  public static synchronized ApplicationProperties getProperties() throws IOException {
    if (properties == null) {
      try (InputStream settings = ApplicationProperties.class.getResourceAsStream(SETTINGS)) {
        properties = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .readValue(settings, ApplicationProperties.class);
      }
    }
    return properties;
  }

  public AsyncapiProperty getAsyncapi() {
    return asyncapi;
  }
}
