/*
 * Scaffolding outcome: a success flag, generated Mule XML streams keyed by string, and any errors.
 */
package org.mule.apikit;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ScaffoldingResult {
    boolean success();

    Map<String, InputStream> generatedMuleXmls();

    List<ScaffoldingError> errors();
}
