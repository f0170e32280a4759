/*
 * Turns a throwable into its full printed stack trace, including any "Caused by" chain, for the
 * analytics library's exception reports; the thread name passed in is ignored.
 */
package com.melnolin.gPhone.widget;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AnalyticsExceptionParser implements ExceptionParser{
	
	@Override
	public String getDescription(String p_thread, Throwable p_throwable) {
		return getCombinedStackTrace(p_throwable);
	}
	
	public String getCombinedStackTrace(Throwable aThrowable) {
	    final Writer result = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(result);
	    aThrowable.printStackTrace(printWriter);
	    return result.toString();
	}
}
