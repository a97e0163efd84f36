/*
 * Produces an OData CSDL metadata document from a RAML API file. Olingo builds service metadata
 * from a RAML-backed EDM provider and serializes it as XML, and JDOM re-parses that XML and
 * returns it pretty-printed as an in-memory stream.
 */
package org.mule.apikit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.olingo.commons.api.format.ContentType;
import org.apache.olingo.server.api.OData;
import org.apache.olingo.server.api.ServiceMetadata;
import org.apache.olingo.server.api.serializer.SerializerException;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.mule.apikit.transform.CsdlEdmFromRamlProvider;
import org.mule.apikit.transform.exception.ODataMetadataFormatException;
import org.mule.apikit.xml.XmlHandler;

public class RAMLToCSDL implements TransformToCSDL
{
    @Override
    public InputStream transform(File api) throws ODataMetadataFormatException
    {
        try {
            OData oData = OData.newInstance();
            // The provider gets the file as a URI string, and the empty list passes no external
            // references to the metadata.
            ServiceMetadata serviceMetadata = oData.createServiceMetadata(new CsdlEdmFromRamlProvider(api.toURI().toString()), new ArrayList<>());
            InputStream input = oData.createSerializer(ContentType.APPLICATION_XML).metadataDocument(serviceMetadata).getContent();
            // The serializer output is re-parsed so that XMLOutputter can reformat it with
            // indentation; the builder comes from XmlHandler.
            Document output = XmlHandler.getSaxBuilder().build(input);
            // Encoded as UTF-8, the encoding that the XML declaration names.
            return new ByteArrayInputStream(new XMLOutputter(Format.getPrettyFormat()).outputString(output).getBytes(StandardCharsets.UTF_8));
        } catch (SerializerException | JDOMException | IOException e) {
            // Serializer, parse and I/O failures all surface as one checked metadata exception
            // with a fixed message.
            throw new ODataMetadataFormatException("Cannot create metadata serializer");
        }
    }


}
