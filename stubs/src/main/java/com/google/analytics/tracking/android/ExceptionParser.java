package com.google.analytics.tracking.android;

/**
 * Stand-in for the ExceptionParser interface of Google Analytics v3 (on no registry): turns an
 * uncaught exception into the description of an exception hit.
 */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
