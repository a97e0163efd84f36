package org.mule.apikit.scaffolding.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.mule.apikit.scaffolding.api.ScaffoldingError;

/**
 * Error detail built by APIKitScaffolder.createError: the stack trace is the header line followed by
 * the throwable's own stack trace.
 */
public class ScaffoldingErrorImpl implements ScaffoldingError {

  private final Throwable throwable;
  private final String cause;
  private final String header;

  public ScaffoldingErrorImpl(Throwable throwable, String cause, String header) {
    this.throwable = throwable;
    this.cause = cause;
    this.header = header;
  }

  @Override
  public String cause() {
    return cause;
  }

  @Override
  public String stackTrace() {
    StringWriter stackTrace = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stackTrace));
    return header + System.lineSeparator() + stackTrace;
  }
}
