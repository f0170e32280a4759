/*
 * Defines only a status-and-reason Result and a constructor with no context or API tag.
 */
package com.melnolin.restapi;

public abstract class CrashLogReportApi extends XmlResultApi<CrashLogReportApi.Result> {
    protected CrashLogReportApi() {
        super(null, null, false);
    }

    public class Result {
        public String status;
        public String reason;
    }
}
