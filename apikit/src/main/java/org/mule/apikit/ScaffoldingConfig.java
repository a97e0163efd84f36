/*
 * Scaffolding inputs: the API file, existing XML documents keyed by string, custom settings and an
 * XML handler.
 */
package org.mule.apikit;

import java.io.File;
import java.util.Map;

import org.jdom2.Document;
import org.mule.apikit.xml.XmlHandler;

public interface ScaffoldingConfig {
    File api();

    Map<String, Document> existingXmls();

    Map<String, String> customConfigs();

    XmlHandler getXmlHandler();
}
