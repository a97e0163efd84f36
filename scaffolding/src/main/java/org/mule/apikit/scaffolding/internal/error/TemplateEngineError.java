/*
 * Checked error from the template stage that is caught by APIKitScaffolder.
 */
package org.mule.apikit.scaffolding.internal.error;

import org.mule.weave.v2.core.exception.UserException;

public class TemplateEngineError extends Exception {

  public TemplateEngineError(UserException e) {
    // Keeps only the text before the first blank line, e.g. "Bad input\n\nTrace" gives "Bad
    // input".
    super(e.getMessage().split("\\n\\n")[0]);
  }

  public TemplateEngineError(Throwable e) {
    super(e);
  }

}
