/*
 * Builds one Mule XML model for an OData service from a metadata file. getModel has Olingo parse
 * the file into an EDM, then adds an OData config, an HTTP listener config and a main flow. The
 * main flow receives HTTP requests, routes them through the OData config and maps errors to a JSON
 * body. For each entity set in the container it then adds one flow per HTTP method in methods plus
 * a GET collection flow, and all of these flows share the same OData configuration object.
 */
package org.mule.apikit.odata;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.server.api.OData;
import org.apache.olingo.server.api.ServiceMetadata;
import org.mule.apikit.ModelMapper;
import org.mule.apikit.model.Configuration;
import org.mule.apikit.model.ErrorHandler;
import org.mule.apikit.model.Logger;
import org.mule.apikit.model.MuleXml;
import org.mule.apikit.model.OnErrorPropagateFlow;
import org.mule.apikit.model.SetPayloadEE;
import org.mule.apikit.model.SetVariableEE;
import org.mule.apikit.model.Transform;
import org.mule.apikit.odata.model.EntityCollectionListener;
import org.mule.apikit.odata.model.EntityListener;
import org.mule.apikit.odata.model.ListenerConfig;
import org.mule.apikit.odata.model.ListenerOperation;
import org.mule.apikit.odata.model.ODataConfig;
import org.mule.apikit.odata.model.ODataFlow;
import org.mule.apikit.odata.model.RouteOperation;
import org.mule.apikit.odata.model.SerializeEntityCollectionOperation;
import org.mule.apikit.odata.model.SerializeEntityOperation;
import org.mule.apikit.xml.MuleElement;
import org.mule.extension.internal.model.CsdlEdmProvider;

public class ODataModelMapper implements ModelMapper {

    /**
     * HTTP methods that each get an entity flow; Guava's ImmutableSet keeps this insertion order,
     * so the entity flows are generated in it.
     */
    private static final Set<String> methods = ImmutableSet.of("GET", "POST", "PATCH", "PUT", "DELETE");

    @Override
    public List<MuleXml> getModel(File api, Map<String, String> customConfigs) {
        try {
            // Olingo builds the EDM from the parsed file, and the empty list passes no external
            // references; a missing file surfaces as a RuntimeException wrapping
            // FileNotFoundException.
            ServiceMetadata serviceMetadata = OData.newInstance()
                    .createServiceMetadata(new CsdlEdmProvider(new FileInputStream(api)), new ArrayList<>());

            Edm edm = serviceMetadata.getEdm();

            List<EdmEntitySet> entitySets = edm.getEntityContainer().getEntitySets();

            // The base name is everything before the first dot, e.g. odata.csdl.xml gives odata,
            // so the XML is odata.xml and the config odata-config; a name with no dot makes
            // indexOf return -1 and substring throw.
            String fileName = api.getName().substring(0, api.getName().indexOf("."));

            MuleXml muleXml = new MuleXml(String.format("%s.xml", fileName));
            // The config points at the API file by its name under api/, e.g. api/odata.csdl.xml.
            Configuration configuration = new ODataConfig(String.format("%s-config", fileName),"api/" + api.getName());
            muleXml.addConfiguration(configuration);


            // The listener config name is fixed, so every generated model uses
            // HTTP_Listener_Config.
            Configuration listenerConfiguration = new ListenerConfig("HTTP_Listener_Config");
            muleXml.addConfiguration(listenerConfiguration);

            // The main flow gets both configurations: the listener for incoming HTTP and the OData
            // config for routing.
            muleXml.addFlow(createMainFlow(configuration, listenerConfiguration));

            // Each entity set contributes six flows, added in the order getFlowsForEntitySet
            // returns them.
            entitySets.forEach(entitySet -> {
                List<ODataFlow> flowsForEntitySet = getFlowsForEntitySet(entitySet, configuration);
                flowsForEntitySet.forEach(muleXml::addFlow);
            });

            return ImmutableList.of(muleXml);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("API File Not Found", e);
        }
    }

    /**
     * Returns five entity flows, one per method, followed by one entity collection flow; all of
     * them use the path made of a slash plus the entity set name.
     */
    private List<ODataFlow> getFlowsForEntitySet(EdmEntitySet entitySet, Configuration configuration) {
        List<ODataFlow> result = new ArrayList<>();
        methods.forEach(method -> {
            // Backslash-separated name, e.g. GET\People\ENTITY for method GET and entity set
            // People.
            String flowName = String.format("%s\\%s\\%s", method, entitySet.getName(), "ENTITY");
            ODataFlow oDataFlow = new ODataFlow(flowName);
            String path = String.format("/%s", entitySet.getName());

            EntityListener entityListener = new EntityListener(configuration);
            // The listener and the serializer get identical method and path parameters, e.g.
            // method GET and path /People.
            entityListener.setParameter("method", method);
            entityListener.setParameter("path", path);

            oDataFlow.addMuleElement(entityListener);

            Logger logger = new Logger(String.format("In %s flow", flowName));
            oDataFlow.addMuleElement(logger);

            // DELETE flows end after the logger with no serialize-entity step, while the other
            // four methods serialize an entity.
            if (!"DELETE".equals(method)) {
                SerializeEntityOperation serializeEntityOperation = new SerializeEntityOperation(configuration);
                serializeEntityOperation.setParameter("method", method);
                serializeEntityOperation.setParameter("path", path);
                oDataFlow.addMuleElement(serializeEntityOperation);
            }

            result.add(oDataFlow);
        });

        // The collection flow exists only for GET and is named e.g. GET\People\ENTITY_COLLECTION.
        String flowName = String.format("%s\\%s\\%s", "GET", entitySet.getName(), "ENTITY_COLLECTION");
        ODataFlow oDataFlow = new ODataFlow(flowName);
        String path = String.format("/%s", entitySet.getName());

        EntityCollectionListener entityCollectionListener = new EntityCollectionListener(configuration);
        entityCollectionListener.setParameter("method","GET");
        entityCollectionListener.setParameter("path", path);

        Logger logger = new Logger(String.format("In %s flow", flowName));
        SerializeEntityCollectionOperation serializeEntityCollectionOperation = new SerializeEntityCollectionOperation(configuration);
        serializeEntityCollectionOperation.setParameter("method", "GET");
        serializeEntityCollectionOperation.setParameter("path", path);

        // Elements are added as listener, then logger, then serializer, the same order as in the
        // entity flows.
        oDataFlow.addMuleElement(entityCollectionListener);
        oDataFlow.addMuleElement(logger);
        oDataFlow.addMuleElement(serializeEntityCollectionOperation);

        result.add(oDataFlow);

        return result;
    }


    /**
     * Main flow order: HTTP listener, then the OData route operation, then the error handler.
     */
    private ODataFlow createMainFlow(Configuration configuration, Configuration listenerConfiguration) {
        ODataFlow mainFlow = new ODataFlow("main-odata-flow");

        ListenerOperation listenerOperation = new ListenerOperation(listenerConfiguration);
        mainFlow.addMuleElement(listenerOperation);

        mainFlow.addMuleElement(getRouteOperation(configuration));

        mainFlow.addMuleElement(getErrorHandler());

        return mainFlow;
    }

    private MuleElement getRouteOperation(Configuration configuration) {
        RouteOperation routeOperation = new RouteOperation(configuration);
        // Each parameter is a DataWeave expression over the HTTP request attributes, evaluated per
        // request; scheme is upper-cased, e.g. http becomes HTTP.
        routeOperation.setParameter("method", "#[attributes.method]");
        routeOperation.setParameter("maskedRequestPath", "#[attributes.maskedRequestPath]");
        routeOperation.setParameter("scheme", "#[upper(attributes.scheme)]");
        routeOperation.setParameter("host", "#[attributes.headers.'host']");
        routeOperation.setParameter("listenerPath", "#[attributes.listenerPath]");
        routeOperation.setParameter("httpHeaders", "#[attributes.headers]");
        // Takes the text after the first question mark up to any fragment, e.g.
        // /api/People?$top=2#x gives $top=2; with no question mark scan finds nothing and default
        // yields an empty string.
        routeOperation.setParameter("queryString", "#[(attributes.rawRequestUri scan /(?<=^[^#?]*\\?)[^#]*/)[0][0] default '']");

        return routeOperation;
    }

    private MuleElement getErrorHandler() {
        // Propagating branch for any Mule error type, with notifications and exception logging
        // enabled.
        OnErrorPropagateFlow onErrorPropagateFlow = new OnErrorPropagateFlow("On_Error_Propagate", true, true, "MULE:ANY");
        // The error body is JSON whose code, message, target, details and innererror come from the
        // error payload, most with fallbacks, e.g. code falls back to UNKNOWN and message to the
        // error description; the statusCode variable defaults to 500.
        Transform transform = new Transform(
                new SetPayloadEE("%dw 2.0\n" +
                        "output application/json\n" +
                        "---\n" +
                        "{\n" +
                        "\terror: {\n" +
                        "\t\tcode: error.errorMessage.payload.code default \"UNKNOWN\",\n" +
                        "\t\tmessage: error.errorMessage.payload.message default error.description,\n" +
                        "\t\ttarget: error.errorMessage.payload.target,\n" +
                        "\t\tdetails: error.errorMessage.payload.details default [{code: \"UNKNOWN\", message: error.detailedDescription, target: null}],\n" +
                        "\t\tinnererror: error.errorMessage.payload.innerError default error.childErrors\n" +
                        "\t}\n" +
                        "}"),
                null,
                Arrays.asList(
                        new SetVariableEE("statusCode", "error.errorMessage.payload.statusCode default 500")));

        onErrorPropagateFlow.addMuleElement(transform);

        ErrorHandler errorHandler = new ErrorHandler("Error_Handler");
        // Error_Handler holds the single on-error-propagate branch.
        errorHandler.addOnErrorFlow(onErrorPropagateFlow);

        return errorHandler;
    }

}
