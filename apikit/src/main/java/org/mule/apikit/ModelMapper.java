/*
 * Contract for turning an API file plus custom settings into Mule XML models.
 */
package org.mule.apikit;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.mule.apikit.model.MuleXml;

public interface ModelMapper {
    List<MuleXml> getModel(File api, Map<String, String> customConfigs);
}
