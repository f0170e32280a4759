/*
 * Binds ReportApi to the podcast report API tag and gives the task its name; request and reply
 * handling come from ReportApi.
 */
package com.melnolin.restapi;

import android.content.Context;

public abstract class PodcastReportApi extends ReportApi{

	public PodcastReportApi(final Context context) {
		super(context, API_TAG);

	}
	private final static String API_TAG = "report_q_json_podcast";
	
	@Override
	public String getTaskName(){
		return PodcastReportApi.class.getSimpleName();
	}
}
