package org.mule.weave.v2.core.exception;

/**
 * Stand-in for the DataWeave error raised by a faulty script, which can't be had here.
 */
public class UserException extends RuntimeException {

  public UserException(String message) {
    super(message);
  }
}
