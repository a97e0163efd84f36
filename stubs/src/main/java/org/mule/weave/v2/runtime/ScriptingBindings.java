package org.mule.weave.v2.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DataWeave's script inputs, which can't be had here: values by name. The mime type and
 * reader properties are taken and not used, as the stand-in script only puts values into text.
 */
public class ScriptingBindings {

  private final Map<String, Object> values = new HashMap<>();

  public ScriptingBindings addBinding(String name, Object value, String mimeType, Map<String, Object> properties) {
    values.put(name, value);
    return this;
  }

  Object get(String name) {
    return values.get(name);
  }
}
