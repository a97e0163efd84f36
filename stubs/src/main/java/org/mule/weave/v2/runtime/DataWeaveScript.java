package org.mule.weave.v2.runtime;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.weave.v2.core.exception.UserException;

/**
 * Stand-in for a compiled DataWeave script, which can't be had here. It is no DataWeave: writing
 * gives the text after the script's "---" line (the whole script when it has none) with each $(name)
 * of a declared input replaced by that binding's value.
 */
public class DataWeaveScript {

  private static final Pattern REFERENCE = Pattern.compile("\\$\\((\\w+)\\)");
  private static final String HEADER_END = "---";

  private final String script;
  private final List<String> inputs;

  DataWeaveScript(String script, List<String> inputs) {
    this.script = script;
    this.inputs = inputs;
  }

  /**
   * @throws UserException for a $(name) that names no declared input: a line naming the reference,
   *                       a blank line, then the script line where it stands
   */
  public DataWeaveResult write(ScriptingBindings bindings) {
    String[] lines = script.split("\\r?\\n", -1);
    int bodyStart = 0;
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].trim().equals(HEADER_END)) {
        bodyStart = i + 1;
        break;
      }
    }
    List<String> output = new ArrayList<>();
    for (int i = bodyStart; i < lines.length; i++) {
      Matcher reference = REFERENCE.matcher(lines[i]);
      StringBuilder line = new StringBuilder();
      while (reference.find()) {
        String name = reference.group(1);
        if (!inputs.contains(name)) {
          throw new UserException("Unable to resolve reference of: `" + name + "`.\n\n" + lines[i]);
        }
        reference.appendReplacement(line, Matcher.quoteReplacement(String.valueOf(bindings.get(name))));
      }
      output.add(reference.appendTail(line).toString());
    }
    return new DataWeaveResult(new ByteArrayInputStream(String.join("\n", output).getBytes(StandardCharsets.UTF_8)));
  }
}
