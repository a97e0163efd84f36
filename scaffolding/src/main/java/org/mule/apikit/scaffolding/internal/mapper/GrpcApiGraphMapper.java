package org.mule.apikit.scaffolding.internal.mapper;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Descriptors.ServiceDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.mule.apikit.scaffolding.api.ScaffoldingConfig;
import org.mule.apikit.scaffolding.internal.exception.ScaffoldingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps gRPC Protocol Buffer descriptor files into a JSON structure that represents gRPC services and methods.
 *
 * This mapper loads compiled Protocol Buffer descriptor files (.protobin) and converts them to JSON graphs. The descriptors are
 * expected to be located at:
 * {projectBasePath}/src/main/resources/grpc/{groupId-with-dashes}-{artifactId}-{version}.protobin
 *
 * <p>This implementation requires a project base path to be configured via {@link ScaffoldingConfig#getBasePath()}. It resolves the
 * .protobin file from the project's local resources directory.
 */
public class GrpcApiGraphMapper implements ApiGraphMapper {

  private static final Logger logger = LoggerFactory.getLogger(GrpcApiGraphMapper.class);

  private static final String API_SYNC_PROTOCOL = "resource::";
  // Location of protobin files relative to the project base path
  private static final Path GRPC_RESOURCES_RELATIVE_PATH = Paths.get("src", "main", "resources", "grpc");

  /**
   * Builds a semantic JSON graph from a gRPC service descriptor without a ScaffoldingConfig.
   *
   * Since resolving the .protobin file requires a project base path, this fails unless a subclass overrides the descriptor
   * loading.
   *
   * @param api the gRPC API descriptor identifier in format "resource::{groupId}:{artifactId}:{version}:{classifier}:..."
   * @return an {@link ApiGraphResult} with type "grpc" and the semantic JSON structure as the graph string
   * @throws ScaffoldingException if the descriptor cannot be loaded, parsed, or converted
   */
  @Override
  public ApiGraphResult buildGraph(String api) {
    try {
      // With a null config, getProjectBasePath throws, unless a subclass overrides
      // loadDescriptorFile.
      String grpcJsonStructure = generateGrpcJsonFromDescriptor(api, null);
      return new ApiGraphResult("grpc", grpcJsonStructure);
    } catch (Exception e) {
      // Every failure, including IllegalArgumentException from format checks, leaves as
      // ScaffoldingException with the cause's message appended.
      throw new ScaffoldingException("Failed to generate gRPC JSON structure for API: " + api + ". " + e.getMessage(), e);
    }
  }

  /**
   * Builds a semantic JSON graph from a gRPC service descriptor.
   *
   * This method resolves the .protobin file path from the given API identifier and ScaffoldingConfig, loads it from the local
   * filesystem, parses it, and converts it to a semantic JSON graph format.
   *
   * @param api the gRPC API descriptor identifier in format "resource::{groupId}:{artifactId}:{version}:{classifier}:..."
   * @param config the ScaffoldingConfig containing the project base path for resolving the .protobin file
   * @return an {@link ApiGraphResult} with type "grpc" and the semantic JSON structure as the graph string
   * @throws ScaffoldingException if the descriptor cannot be loaded, parsed, or converted
   */
  @Override
  public ApiGraphResult buildGraph(String api, ScaffoldingConfig config) {
    try {
      String grpcJsonStructure = generateGrpcJsonFromDescriptor(api, config);
      return new ApiGraphResult("grpc", grpcJsonStructure);
    } catch (Exception e) {
      // Catches IllegalArgumentException and ScaffoldingException alike, so callers only ever see
      // ScaffoldingException.
      throw new ScaffoldingException("Failed to generate gRPC JSON structure for API: " + api + ". " + e.getMessage(), e);
    }
  }

  /**
   * Generates the semantic JSON structure from the gRPC service descriptor.
   */
  private String generateGrpcJsonFromDescriptor(String api, ScaffoldingConfig config) throws IOException {
    // The stream is closed on every path, including when parsing fails or the empty-method check
    // throws.
    try (InputStream descriptorStream = loadDescriptorFile(api, config)) {
      List<MethodDescriptor> methods = parseDescriptorFile(descriptorStream);

      // gRPC APIs without services/methods are not supported for scaffolding
      if (methods.isEmpty()) {
        // This exception is caught again by buildGraph and rewrapped, so its message appears after
        // the outer prefix.
        throw new ScaffoldingException(
                                       "gRPC descriptor file contains no services or methods. At least one service with methods is required for scaffolding. API: "
                                           + api);
      }

      return buildJsonStructure(methods);
    }
  }

  /**
   * Loads the file descriptor from the supplied API identifier.
   *
   * The API identifier must be in format: resource::{groupId}:{artifactId}:{version}:{classifier}:... where the classifier is
   * "protobuf" or "fat-protobuf".
   * <p/>
   * This method resolves the .protobin file from the local filesystem at: {projectBasePath}/src/main/resources/grpc/
   * {groupId-with-dashes}-{artifactId}-{version}.protobin
   *
   * @param api {@link String} API identifier.
   * @param config The ScaffoldingConfig containing the project base path.
   * @return {@link InputStream} of the .protobin file.
   * @throws java.lang.IllegalArgumentException if the API format is invalid or not a sync protocol.
   * @throws ScaffoldingException if the file cannot be found or loaded.
   */
  protected InputStream loadDescriptorFile(final String api, final ScaffoldingConfig config) {
    logger.info("Loading gRPC descriptor for API: {}", api);

    // Validate that it's a sync protocol resource
    if (!isSyncProtocol(api)) {
      throw new IllegalArgumentException("Invalid API format. Expected resource sync protocol format, got: " + api);
    }

    // Resolve the .protobin file URI under the project base path
    URI protobinUri = getProtobinResource(api, config);
    if (protobinUri == null) {
      throw new ScaffoldingException("Could not resolve file system path for gRPC descriptor. API: " + api);
    }

    // Convert URI to File
    File protobinFile = new File(protobinUri);
    // The checks run in this order so that the message names the first problem found: missing,
    // then not a regular file, then unreadable.
    if (!protobinFile.exists()) {
      throw new ScaffoldingException(
                                     "gRPC descriptor file not found at: " + protobinFile.getAbsolutePath() + ". Expected file for API: "
                                         + api);
    }
    if (!protobinFile.isFile()) {
      throw new ScaffoldingException("gRPC descriptor path is not a regular file: " + protobinFile.getAbsolutePath());
    }
    if (!protobinFile.canRead()) {
      throw new ScaffoldingException("gRPC descriptor file is not readable: " + protobinFile.getAbsolutePath());
    }

    // Load from file system
    try {
      logger.info("Loading gRPC descriptor from file system: {}", protobinFile.getAbsolutePath());
      // The caller owns this stream; generateGrpcJsonFromDescriptor closes it with
      // try-with-resources.
      return new FileInputStream(protobinFile);
    } catch (Exception e) {
      throw new ScaffoldingException("Failed to load gRPC descriptor file for API: " + api + ". " + e.getMessage(), e);
    }
  }

  /**
   * Extracts the protobin file path from a sync resource URI for file system reading. This method is specifically designed for gRPC
   * proto-bin files that end with the .protobin extension.
   */
  private URI getProtobinResource(String resource, ScaffoldingConfig config) {
    if (!isSyncProtocol(resource)) {
      throw new IllegalArgumentException("Not a sync protocol resource: " + resource);
    }

    // The prefix is cut by length, then split on ':'. Java drops trailing empty strings, so
    // "resource::g:a:1.0:protobuf:" yields only 4 parts and is rejected. A fifth part must be
    // present even though only the first four are read. For example,
    // "resource::com.acme:orders:1.0.0:protobuf:zip" gives [com.acme, orders, 1.0.0, protobuf,
    // zip].
    String[] parts = resource.substring(API_SYNC_PROTOCOL.length()).split(":");

    if (parts.length < 5) {
      throw new IllegalArgumentException("Invalid resource format. Expected at least 5 parts, got " + parts.length + " in: "
          + resource);
    }

    String groupId = parts[0];
    String artifactId = parts[1];
    String version = parts[2];
    String classifier = parts[3];

    // An empty fourth segment, as in "g:a:1.0::x", reaches here as "" and is reported as a missing
    // classifier rather than a wrong one.
    if (classifier == null || classifier.trim().isEmpty()) {
      throw new IllegalArgumentException("Missing classifier in resource format: " + resource);
    }

    if (!"protobuf".equals(classifier) && !"fat-protobuf".equals(classifier)) {
      throw new IllegalArgumentException("Not a gRPC resource. Expected classifier 'protobuf' or 'fat-protobuf', got: "
          + classifier);
    }

    // Build the path using project base path (requires ScaffoldingConfig with basePath set)
    String projectBasePath = getProjectBasePath(config);
    if (projectBasePath == null) {
      throw new ScaffoldingException("No project base path available. Cannot locate gRPC descriptor file.");
    }

    String protobinFileName = getProtobinFileName(groupId, artifactId, version);
    // A relative base path is resolved against the working directory when converted to a URI. The
    // result is always {base}/src/main/resources/grpc/{file}.
    Path protobinPath = Paths.get(projectBasePath).resolve(GRPC_RESOURCES_RELATIVE_PATH).resolve(protobinFileName);
    logger.info("Looking for gRPC descriptor at: {}", protobinPath);
    return protobinPath.toUri();
  }

  private String getProtobinFileName(String groupId, String artifactId, String version) {
    if (groupId == null || artifactId == null || version == null) {
      throw new IllegalArgumentException("GroupId, artifactId, and version cannot be null");
    }
    // Convert groupId to filesystem-safe format (replace dots with dashes)
    String sanitizedGroupId = groupId.replace(".", "-");
    // Filename format: {groupId-with-dashes}-{artifactId}-{version}.protobin
    return String.format("%s-%s-%s.protobin", sanitizedGroupId, artifactId, version);
  }

  private boolean isSyncProtocol(String resource) {
    // Only a blank string is tolerated by trimming; the prefix match itself is untrimmed, so
    // leading whitespace makes the check fail.
    return resource != null && !resource.trim().isEmpty() && resource.startsWith(API_SYNC_PROTOCOL);
  }

  /**
   * Gets the project base path from the ScaffoldingConfig. This implementation requires the basePath to be explicitly provided via
   * the ScaffoldingConfig.
   *
   * @param config The ScaffoldingConfig containing the project base path
   * @return The project base path, or throws an exception if not provided
   * @throws IllegalArgumentException if no project base path is configured
   */
  private String getProjectBasePath(ScaffoldingConfig config) {
    if (config == null) {
      throw new IllegalArgumentException("ScaffoldingConfig is required for gRPC resource loading");
    }

    // A blank base path counts as missing; a non-blank one is returned untrimmed.
    if (config.getBasePath() != null && !config.getBasePath().trim().isEmpty()) {
      logger.info("Using project base path from ScaffoldingConfig: {}", config.getBasePath());
      return config.getBasePath();
    }

    throw new IllegalArgumentException("Project base path is required but not provided in ScaffoldingConfig");
  }

  /**
   * Parses the .protobin file using the compiled protos.
   */
  private List<MethodDescriptor> parseDescriptorFile(final InputStream descriptorStream) throws IOException {
    List<MethodDescriptor> methods = new ArrayList<>();

    // Use the compiled FileDescriptorSet to parse the .protobin file
    FileDescriptorSet descriptorSet = DescriptorProtos.FileDescriptorSet.parseFrom(descriptorStream);

    // Build FileDescriptor objects in dependency order using topological sort
    Map<String, FileDescriptor> fileDescriptors = buildFileDescriptors(descriptorSet);

    // Extract all methods from all services in all files
    for (FileDescriptor fileDescriptor : fileDescriptors.values()) {
      for (ServiceDescriptor service : fileDescriptor.getServices()) {
        methods.addAll(service.getMethods());
      }
    }

    return methods;
  }

  /**
   * Builds FileDescriptor objects from a FileDescriptorSet in dependency order using topological sort (Kahn's algorithm).
   *
   * @param descriptorSet The FileDescriptorSet containing all file descriptors
   * @return Map of file names to their built FileDescriptor objects
   * @throws IOException if circular dependencies are detected or files cannot be built
   */
  Map<String, FileDescriptor> buildFileDescriptors(FileDescriptorSet descriptorSet) throws IOException {
    // Step 1: Build index for O(1) lookups
    Map<String, FileDescriptorProto> protoMap = indexProtoFiles(descriptorSet);

    // Step 2: Build dependency graph
    DependencyGraph dependencyGraph = buildDependencyGraph(protoMap, descriptorSet);

    // Step 3: Process files in topological order
    return processFilesInTopologicalOrder(protoMap, dependencyGraph);
  }

  /**
   * Step 1: Index proto files by name for quick lookups.
   */
  private Map<String, FileDescriptorProto> indexProtoFiles(FileDescriptorSet descriptorSet) {
    Map<String, FileDescriptorProto> protoMap = new HashMap<>();
    for (FileDescriptorProto fileProto : descriptorSet.getFileList()) {
      // If two files share a name, the later one replaces the earlier in the index.
      protoMap.put(fileProto.getName(), fileProto);
    }
    return protoMap;
  }

  /**
   * Step 2: Build the dependency graph (in-degree and dependents maps).
   */
  private DependencyGraph buildDependencyGraph(Map<String, FileDescriptorProto> protoMap, FileDescriptorSet descriptorSet) {
    Map<String, Integer> inDegree = new HashMap<>();
    Map<String, List<String>> dependents = new HashMap<>();

    // Initialize data structures
    initializeDependencyGraph(protoMap, inDegree, dependents);

    // Calculate dependencies
    calculateDependencies(descriptorSet, protoMap, inDegree, dependents);

    return new DependencyGraph(inDegree, dependents);
  }

  /**
   * Helper: Initialize in-degree and dependents maps for all files.
   */
  private void initializeDependencyGraph(Map<String, FileDescriptorProto> protoMap, Map<String, Integer> inDegree,
                                         Map<String, List<String>> dependents) {
    for (String fileName : protoMap.keySet()) {
      inDegree.put(fileName, 0);
      dependents.put(fileName, new ArrayList<>());
    }
  }

  /**
   * Helper: Calculate in-degree and dependents based on file dependencies.
   */
  private void calculateDependencies(FileDescriptorSet descriptorSet, Map<String, FileDescriptorProto> protoMap,
                                     Map<String, Integer> inDegree, Map<String, List<String>> dependents) {
    for (FileDescriptorProto fileProto : descriptorSet.getFileList()) {
      String fileName = fileProto.getName();

      for (String dependency : fileProto.getDependencyList()) {
        // Imports naming a file absent from the set add no edge. The file is then built with fewer
        // dependencies than its proto lists.
        if (protoMap.containsKey(dependency)) {
          // dependency -> fileName (fileName depends on dependency)
          dependents.get(dependency).add(fileName);
          // Repeated imports count twice here, but they also appear twice in dependents, so the
          // decrements in updateDependentFiles balance them.
          inDegree.put(fileName, inDegree.get(fileName) + 1);
        }
      }
    }
  }

  /**
   * Step 3: Process files in topological order using Kahn's algorithm.
   */
  private Map<String, FileDescriptor> processFilesInTopologicalOrder(Map<String, FileDescriptorProto> protoMap,
                                                                     DependencyGraph dependencyGraph)
      throws IOException {
    Map<String, FileDescriptor> fileDescriptors = new HashMap<>();
    // Kahn's algorithm starts from files with no in-set imports. For example, if a.proto imports
    // b.proto, then inDegree is {a=1, b=0} and the queue starts as [b]. Once b is built, a drops
    // to 0 and is queued.
    Queue<String> queue = initializeProcessingQueue(dependencyGraph.inDegree);
    int processedCount = processFiles(protoMap, dependencyGraph, fileDescriptors, queue);

    validateAllFilesProcessed(protoMap, fileDescriptors, processedCount);
    return fileDescriptors;
  }

  /**
   * Helper: Initialize queue with files that have no dependencies (in-degree = 0).
   */
  private Queue<String> initializeProcessingQueue(Map<String, Integer> inDegree) {
    Queue<String> queue = new LinkedList<>();
    for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
      if (entry.getValue() == 0) {
        queue.add(entry.getKey());
      }
    }
    return queue;
  }

  /**
   * Helper: Process all files in topological order.
   */
  private int processFiles(Map<String, FileDescriptorProto> protoMap, DependencyGraph dependencyGraph,
                           Map<String, FileDescriptor> fileDescriptors, Queue<String> queue)
      throws IOException {
    int processedCount = 0;

    while (!queue.isEmpty()) {
      String fileName = queue.poll();
      processedCount++;

      // Build FileDescriptor with dependencies
      processFile(fileName, protoMap.get(fileName), fileDescriptors);

      // Update dependents and add to queue when ready
      updateDependentFiles(fileName, dependencyGraph, queue);
    }

    return processedCount;
  }

  /**
   * Helper: Process a single file by building its FileDescriptor with all dependencies.
   */
  private void processFile(String fileName, FileDescriptorProto fileProto, Map<String, FileDescriptor> fileDescriptors)
      throws IOException {
    try {
      // Collect all dependencies for this file
      List<FileDescriptor> dependencies = collectDependencies(fileProto, fileDescriptors);

      // Build the FileDescriptor with all dependencies
      FileDescriptor fileDescriptor =
          FileDescriptor.buildFrom(fileProto, dependencies.toArray(new FileDescriptor[0]));
      fileDescriptors.put(fileName, fileDescriptor);

    } catch (DescriptorValidationException e) {
      throw new IOException("Failed to build file descriptor for " + fileName, e);
    }
  }

  /**
   * Helper: Collect all FileDescriptor dependencies for a given file.
   */
  private List<FileDescriptor> collectDependencies(FileDescriptorProto fileProto,
                                                   Map<String, FileDescriptor> fileDescriptors) {
    List<FileDescriptor> dependencies = new ArrayList<>();

    for (String dependency : fileProto.getDependencyList()) {
      // Skips imports that are not in the set, mirroring the filter in calculateDependencies.
      if (fileDescriptors.containsKey(dependency)) {
        dependencies.add(fileDescriptors.get(dependency));
      }
    }

    return dependencies;
  }

  /**
   * Helper: Update dependent files' in-degrees and add to queue when ready.
   */
  private void updateDependentFiles(String fileName, DependencyGraph dependencyGraph, Queue<String> queue) {
    for (String dependent : dependencyGraph.dependents.get(fileName)) {
      // This mutates the graph's own inDegree map, so a DependencyGraph can drive only one
      // processing pass.
      int newInDegree = dependencyGraph.inDegree.get(dependent) - 1;
      dependencyGraph.inDegree.put(dependent, newInDegree);

      if (newInDegree == 0) {
        queue.add(dependent);
      }
    }
  }

  /**
   * Helper: Validate that all files were successfully processed (no circular dependencies).
   */
  private void validateAllFilesProcessed(Map<String, FileDescriptorProto> protoMap, Map<String, FileDescriptor> fileDescriptors,
                                         int processedCount)
      throws IOException {
    // Files in a cycle never reach in-degree 0, so they are never queued and the count falls
    // short. For example, with a↔b nothing is processed and both names are listed.
    if (processedCount != protoMap.size()) {
      List<String> unprocessed = new ArrayList<>();

      for (String fileName : protoMap.keySet()) {
        if (!fileDescriptors.containsKey(fileName)) {
          unprocessed.add(fileName);
        }
      }

      throw new IOException("Circular dependency detected. Unable to process files: " + unprocessed);
    }
  }

  /**
   * Helper class to hold dependency graph data structures.
   */
  private static class DependencyGraph {

    final Map<String, Integer> inDegree;
    final Map<String, List<String>> dependents;

    /**
     * The maps are stored as given, not copied; processing updates inDegree in place.
     */
    DependencyGraph(Map<String, Integer> inDegree, Map<String, List<String>> dependents) {
      this.inDegree = inDegree;
      this.dependents = dependents;
    }
  }

  /**
   * Determines the gRPC method pattern from streaming flags.
   *
   * @param method the MethodDescriptor with streaming information
   * @return the corresponding gRPC pattern string
   */
  String getMethodPattern(MethodDescriptor method) {
    boolean clientStreaming = method.isClientStreaming();
    boolean serverStreaming = method.isServerStreaming();

    // Unary: no client streaming, no server streaming
    if (!clientStreaming && !serverStreaming) {
      // The four checks cover every combination of the two flags, so the final return is reached
      // only when both are true.
      return "unary";
    }

    // Server streaming: no client streaming, yes server streaming
    if (!clientStreaming && serverStreaming) {
      return "server_streaming";
    }

    // Client streaming: yes client streaming, no server streaming
    if (clientStreaming && !serverStreaming) {
      return "client_streaming";
    }

    // Bidirectional streaming: yes client streaming, yes server streaming
    return "bidirectional_streaming";
  }

  /**
   * Builds the JSON structure that represents the gRPC service and methods.
   */
  private String buildJsonStructure(List<MethodDescriptor> methods) {
    StringBuilder json = new StringBuilder();
    // The JSON is assembled by hand. Every name from the descriptor passes through
    // escapeJsonString, and the pattern comes from a fixed set of four values.
    json.append("{\n");
    json.append("  \"@context\": {\n");
    json.append("    \"apiContract\": \"http://a.ml/vocabularies/apiContract#\"\n");
    json.append("  },\n");
    json.append("  \"@graph\": [\n");

    // Single EndPoint for gRPC
    json.append("    {\n");
    json.append("      \"@id\": \"grpc-service-endpoint\",\n");
    json.append("      \"@type\": [\"apiContract:EndPoint\"],\n");
    json.append("      \"apiContract:path\": \"/GrpcService\",\n"); // Fixed path for gRPC
    json.append("      \"apiContract:supportedOperation\": [");

    for (int i = 0; i < methods.size(); i++) {
      MethodDescriptor method = methods.get(i);
      // The @id comes from the method's full name, so methods of different services, or whose
      // names differ only in case, stay apart: "GetOrder" of "shop.Orders" becomes
      // "shop.Orders.GetOrder-operation". It must be computed exactly as below, or the endpoint's
      // references will not match any operation node.
      String operationId = escapeJsonString(method.getFullName()) + "-operation";

      json.append("{\"@id\": \"").append(operationId).append("\"}");
      // Commas go between references, with none after the last; at least one method is guaranteed
      // by the check in generateGrpcJsonFromDescriptor.
      if (i < methods.size() - 1) {
        json.append(", ");
      }
    }
    json.append("]\n");
    json.append("    }");

    // Add Operations for each gRPC method
    for (MethodDescriptor method : methods) {
      String escapedName = escapeJsonString(method.getName());
      // Must stay identical to the id derivation above.
      String operationId = escapeJsonString(method.getFullName()) + "-operation";
      // operationId contains the fully qualified method name in format "package.ServiceName/MethodName"
      String fullMethodName = escapeJsonString(method.getService().getFullName() + "/" + method.getName());
      String pattern = getMethodPattern(method);

      // The endpoint node is always written first, so each operation node is preceded by a comma.
      json.append(",\n");
      json.append("    {\n");
      json.append("      \"@id\": \"").append(operationId).append("\",\n");
      json.append("      \"@type\": [\"apiContract:Operation\"],\n");
      // For service "shop.Orders" and method "Get", this writes "shop.Orders/Get".
      json.append("      \"apiContract:operationId\": \"").append(fullMethodName).append("\",\n");
      // This holds the streaming pattern from getMethodPattern, not an HTTP verb.
      json.append("      \"apiContract:method\": \"").append(pattern).append("\",\n");
      json.append("      \"apiContract:name\": \"").append(escapedName).append("\"\n");
      json.append("    }");
    }

    json.append("\n  ]\n}");

    return json.toString();
  }

  /**
   * Escapes special characters in a string for use in JSON. Handles backslash, quotes, newlines, and control characters according
   * to JSON specification.
   *
   * @param value the string to escape
   * @return the escaped string
   */
  static String escapeJsonString(String value) {
    if (value == null) {
      // Null becomes an empty string rather than the literal null.
      return "";
    }

    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\':
          escaped.append("\\\\");
          break;
        case '"':
          escaped.append("\\\"");
          break;
        case '\n':
          escaped.append("\\n");
          break;
        case '\r':
          escaped.append("\\r");
          break;
        case '\t':
          escaped.append("\\t");
          break;
        default:
          // Escape control characters (U+0000 to U+001F)
          if (c < 0x20) {
            escaped.append(String.format("\\u%04x", (int) c));
          } else {
            escaped.append(c);
          }
          break;
      }
    }
    return escaped.toString();
  }
}
