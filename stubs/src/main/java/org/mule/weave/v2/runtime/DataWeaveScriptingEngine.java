package org.mule.weave.v2.runtime;

import java.util.Arrays;

/**
 * Stand-in for the DataWeave scripting engine, which can't be had here and would outgrow its one
 * caller: compiling only keeps the script and the names of its inputs. See {@link DataWeaveScript}.
 */
public class DataWeaveScriptingEngine {

  public DataWeaveScript compile(String script, String[] inputs) {
    return new DataWeaveScript(script, Arrays.asList(inputs));
  }
}
