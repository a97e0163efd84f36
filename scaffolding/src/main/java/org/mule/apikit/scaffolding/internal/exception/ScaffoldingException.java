package org.mule.apikit.scaffolding.internal.exception;

/**
 * Unchecked failure of a graph mapper, thrown to the caller rather than reported in a result.
 */
public class ScaffoldingException extends RuntimeException {

  public ScaffoldingException(String message) {
    super(message);
  }

  public ScaffoldingException(String message, Throwable cause) {
    super(message, cause);
  }
}
