package org.mule.apikit.scaffolding.internal.mapper;

import amf.core.client.common.remote.Content;
import amf.core.client.platform.resource.ResourceLoader;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * AMF resource loader that reads files out of Exchange zips in the local Maven repository. It
 * accepts resource:: coordinates, exchange_modules paths or names relative to the root.
 */
public class APISyncResourceLoader implements ResourceLoader {

    private String rootResource;
    private static final String EXCHANGE_MODULES = "exchange_modules";
    private static final Pattern EXCHANGE_PATTERN = Pattern.compile(EXCHANGE_MODULES + "/([^/]+)/([^/]+)/([^/]+)/(.*)");
    private static final String RESOURCE_FORMAT = "resource::%s:%s:%s:%s:%s:%s";
    private static final String RAML_FRAGMENT_CLASSIFIER = "raml-fragment";
    private static final String EXCHANGE_TYPE = "zip";
    private static final String protocol = "jar:file:";
    /**
     * Backslashes become slashes so the path also works inside a jar:file: URI on Windows.
     */
    private static final String localRepository = System.getProperty("user.home")
            .replaceAll("\\\\", "/") + "/.m2/repository";
    private static final String API_SYNC_PROTOCOL = "resource::";

    public APISyncResourceLoader(final String mainFile) {
        // Keeps everything up to and including the last colon, and relative names are appended to
        // it. With no colon, nothing is prefixed.
        this.rootResource = mainFile.substring(0, mainFile.lastIndexOf(":") + 1);
    }

    @Override
    public CompletableFuture<Content> fetch(final String resource) {
        // Every failure, including a null resource, completes the future exceptionally instead of
        // throwing.
        CompletableFuture<Content> result = new CompletableFuture<>();
        try {
            if (resource == null) {
                result.completeExceptionally(new RuntimeException("Cannot resolve resource null"));
                return result;
            }
            URI resourceURI = apiSyncToURI(toApiSyncResource(resource));
            URLConnection connection = resourceURI.toURL().openConnection();
            // avoid using caches when opening a resource inside a JAR file
            connection.setUseCaches(false);

            try (InputStream stream = connection.getInputStream()) {
                result.complete(new Content(IOUtils.toString(stream, StandardCharsets.UTF_8), resource));
            }
            return result;
        } catch (Exception e) {
            result.completeExceptionally(e);
            return result;
        }
    }

    /**
     * resource:: names are checked first, so one that also contains exchange_modules passes
     * through unchanged.
     */
    private String toApiSyncResource(final String resource) {
        if (isAPISync(resource)) {
            return resource;
        } else if (isExchangeModules(resource)) {
            return exchangeModuleToAPISync(resource);
        } else {
            return rootResource + resource;
        }
    }

    /**
     * Returns a boolean indicating if the resource corresponds to an exchange module
     * @param path to check
     * @return a boolean indicating if the resource is an exchange module
     */
    private boolean isExchangeModules(final String path) {
        return EXCHANGE_PATTERN.matcher(path).find();
    }

    /**
     * Returns a boolean indicating if the resource corresponds to an API Sync resource:
     * resource::groupId:artifactId:version:classifier:zip:file
     * @param path to check
     * @return boolean with the result of the validation
     */
    private boolean isAPISync(final String path) {
        return path.startsWith(API_SYNC_PROTOCOL);
    }

    /**
     * Transforms an exchange module pattern to a API Sync representation.
     * Example:
     * exchange_modules/my-group-id/my-asset-id/3.3.0/console/data-types/streams/sse.raml
     * Where groupId: my-group-id
     * assetId: my-asset-id
     * version: 3.3.0
     * file: console/data-types/streams/sse.raml
     * @param resource exchange module path.
     * @return the API Sync representation of the Exchange module
     */
    private String exchangeModuleToAPISync(final String resource) {
        // fetching the module exchange path
        String resourceToFetch = resource.substring(resource.lastIndexOf(EXCHANGE_MODULES));
        // extracting file coordinates
        Matcher exchangeMatcher = EXCHANGE_PATTERN.matcher(resourceToFetch);
        // A path that does not match is returned unchanged.
        if (!exchangeMatcher.find()) {
            return resource;
        }
        String groupId = exchangeMatcher.group(1);
        String artifactId = exchangeMatcher.group(2);
        String version = exchangeMatcher.group(3);
        String filePath = exchangeMatcher.group(4);
        return String.format(RESOURCE_FORMAT, groupId, artifactId, version, RAML_FRAGMENT_CLASSIFIER, EXCHANGE_TYPE, filePath);
    }


    private URI apiSyncToURI(String apiSync) throws URISyntaxException {
        // After resource::, the parts are group, artifact, version, classifier, type and file. The
        // type at index 4 is unused, and a file name containing a colon would be cut short.
        String[] parts = apiSync.substring(API_SYNC_PROTOCOL.length()).split(":");
        String groupId = parts[0].replaceAll("\\.", "/");
        String artifact = parts[1];
        String version = parts[2];
        String classifier = parts[3];
        String file = parts[5];

        // E.g. "resource::g.h:art:1.0.0:raml-fragment:zip:t.raml" gives
        // "jar:file:REPO/g/h/art/1.0.0/art-1.0.0-raml-fragment.zip!/t.raml".
        return new URI(String.format("%s%s/%s/%s/%s/%s-%s-%s.zip!/%s", protocol, getLocalRepository(), groupId, artifact, version, artifact, version, classifier, file));
    }

    /**
     * Subclasses can override this to read from another repository root.
     */
    protected String getLocalRepository() {
        return localRepository;
    }

}
