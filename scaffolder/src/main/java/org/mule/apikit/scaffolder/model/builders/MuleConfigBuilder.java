/*
 * Turns scaffolded model objects into one Mule artifact declaration: callers set an APIkit config
 * and a console config, append HTTP listener configs and flows through the fluent with-methods,
 * then call build. build strips any schema location parameter from the declaration, then adds
 * every collected element to it as a global element and returns that same declaration instance.
 */
package org.mule.apikit.scaffolder.model.builders;

import static java.util.Collections.emptyList;
import static java.util.Optional.ofNullable;
import static org.mule.apikit.scaffolder.declaration.builders.MuleArtifactDeclarationBuilder.emptyArtifactDeclaration;

import java.util.ArrayList;
import java.util.List;

import org.mule.apikit.scaffolder.model.AbstractFlow;
import org.mule.apikit.scaffolder.model.ApikitConfig;
import org.mule.apikit.scaffolder.model.ConsoleConfig;
import org.mule.apikit.scaffolder.model.HttpListenerConfig;
import org.mule.apikit.scaffolder.model.MuleElement;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.GlobalElementDeclaration;

public class MuleConfigBuilder {

  private ArtifactDeclaration declaration;
  private ApikitConfig apikitConfig = null;
  private ConsoleConfig consoleConfig = null;
  /**
   * Both emptyList defaults are replaced by mutable lists in the constructor, without which the
   * addAll calls would throw UnsupportedOperationException.
   */
  private List<HttpListenerConfig> httpListenerConfigs = emptyList();
  private List<AbstractFlow> flows = emptyList();

  public MuleConfigBuilder() {
    this(emptyArtifactDeclaration());
  }

  public MuleConfigBuilder(ArtifactDeclaration declaration) {
    this.declaration = declaration;

    this.flows = new ArrayList<>();
    this.httpListenerConfigs = new ArrayList<>();
  }

  public MuleConfigBuilder withApikitConfig(ApikitConfig apikitConfig) {
    this.apikitConfig = apikitConfig;
    return this;
  }

  public MuleConfigBuilder withConsoleConfig(ConsoleConfig consoleConfig) {
    this.consoleConfig = consoleConfig;
    return this;
  }

  public MuleConfigBuilder withHttpListeners(List<HttpListenerConfig> httpListenerConfigs) {
    // Appends rather than replaces, so repeated calls accumulate listeners; a null list fails in
    // addAll.
    this.httpListenerConfigs.addAll(httpListenerConfigs);
    return this;
  }

  public MuleConfigBuilder withFlows(List<AbstractFlow> apikitFlows) {
    this.flows.addAll(apikitFlows);
    return this;
  }

  /**
   * Elements are added in a fixed order: listeners, APIkit config, console config, then flows.
   * Calling build again adds every element to the same declaration a second time.
   */
  public ArtifactDeclaration build() {
    removeSchemaLocationProperty();

    this.httpListenerConfigs.forEach(this::addElement);
    ofNullable(this.apikitConfig).ifPresent(this::addElement);
    ofNullable(this.consoleConfig).ifPresent(this::addElement);
    this.flows.forEach(this::addElement);
    return this.declaration;
  }

  private void addElement(MuleElement element) {
    // Relies on each element's declaration being a GlobalElementDeclaration; any other type throws
    // ClassCastException here.
    this.declaration.addGlobalElement((GlobalElementDeclaration) element.getDeclaration());
  }

  private void removeSchemaLocationProperty() {
    // Drops every custom configuration parameter named xsi:schemaLocation, not only the first.
    declaration.getCustomConfigurationParameters().removeIf(p -> "xsi:schemaLocation".equals(p.getName()));
  }
}
