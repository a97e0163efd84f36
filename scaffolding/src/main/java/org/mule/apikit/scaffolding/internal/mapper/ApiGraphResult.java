/*
 * Immutable pair that the graph mapper returns and every template engine call then receives.
 */
package org.mule.apikit.scaffolding.internal.mapper;

public class ApiGraphResult {

  private final String specification;
  private final String graphApi;

  public ApiGraphResult(String specification, String graphApi) {
    this.specification = specification;
    this.graphApi = graphApi;
  }

  public String getSpecification() {
    return specification;
  }

  public String getGraphApi() {
    return graphApi;
  }
}
