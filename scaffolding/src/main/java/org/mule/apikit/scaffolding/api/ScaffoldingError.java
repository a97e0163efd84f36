package org.mule.apikit.scaffolding.api;

/**
 * Error detail carried inside a ScaffoldingResult instead of a thrown exception.
 */
public interface ScaffoldingError {
    /**
     * Returns the cause (the root cause) of this exception.
     *
     * @return String exception cause.
     */
    String cause();

    /**
     * Get the grouped stack trace of the exception
     *
     * @return String of the stack trace
     */
    String stackTrace();
}
