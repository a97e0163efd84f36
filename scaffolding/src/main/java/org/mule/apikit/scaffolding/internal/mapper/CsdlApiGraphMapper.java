package org.mule.apikit.scaffolding.internal.mapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Converts OData CSDL to OpenAPI with an XSLT, then builds the graph from that result.
 */
public class CsdlApiGraphMapper implements ApiGraphMapper {

    private static final String DEFAULT_XSLT_PATH = "xslt/V4-CSDL-to-OpenAPI.xsl";
    public static final String XML_TRANSFORMER_FACTORY = "javax.xml.transform.TransformerFactory";
    public static final String XALAN_TRANSFORMER_FACTORY_IMPL = "org.apache.xalan.processor.TransformerFactoryImpl";

    private final String xsltPath;
    private final AmfApiGraphMapper amfApiGraphMapper = new AmfApiGraphMapper();

    public CsdlApiGraphMapper(String xsltPath) {
        // Null or empty path falls back to the bundled stylesheet.
        this.xsltPath = xsltPath != null && !xsltPath.isEmpty() ? xsltPath : DEFAULT_XSLT_PATH;

        // Sets the JVM-wide transformer factory property to Xalan unless it is already set, which
        // affects every later TransformerFactory.newInstance in the process.
        String transformerFactory = System.getProperty(XML_TRANSFORMER_FACTORY, XALAN_TRANSFORMER_FACTORY_IMPL);
        System.setProperty(XML_TRANSFORMER_FACTORY, transformerFactory);
    }

    public CsdlApiGraphMapper() {
        this(DEFAULT_XSLT_PATH);
    }

    @Override
    public ApiGraphResult buildGraph(String api) {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // The stylesheet is a classpath resource, opened from its URL so that it is found
            // inside a jar too; a missing resource throws NullPointerException, which the catch
            // does not cover.
            Transformer transformer = transformerFactory.newTransformer(new StreamSource(Thread.currentThread().getContextClassLoader().getResource(xsltPath).toExternalForm()));
            // Xalan's own listener only prints a failure, such as a document that is not
            // well-formed, and goes on with empty output; this one throws it to the catch below.
            transformer.setErrorListener(new ErrorListener() {
                @Override
                public void warning(TransformerException e) {
                }

                @Override
                public void error(TransformerException e) throws TransformerException {
                    throw e;
                }

                @Override
                public void fatalError(TransformerException e) throws TransformerException {
                    throw e;
                }
            });
            // the API document is read without resolving external entities or DTDs
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness is needed so the stylesheet can match the CSDL namespaced
            // elements.
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader reader = parserFactory.newSAXParser().getXMLReader();
            transformer.transform(new SAXSource(reader, new InputSource(api)), new StreamResult(output));
            return amfApiGraphMapper.buildGraph(new ByteArrayInputStream(output.toByteArray()));
        } catch (IOException | TransformerException | ParserConfigurationException | SAXException e) {
            // Checked failures are rethrown unchecked, so the scaffolder does not turn them into a
            // failed result.
            throw new RuntimeException(e);
        }
    }

}
