/*
 * Contract for converting an API file into a CSDL metadata stream, failing with a metadata format
 * exception.
 */
package org.mule.apikit;

import java.io.File;
import java.io.InputStream;

import org.mule.apikit.transform.exception.ODataMetadataFormatException;

public interface TransformToCSDL
{
    InputStream transform(File api) throws ODataMetadataFormatException;
}
