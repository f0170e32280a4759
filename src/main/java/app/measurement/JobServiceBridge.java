/*
 * Callbacks that a job service delegates: stop requests by start id, incoming intents and job
 * completion.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobServiceBridge {
  boolean handleStopRequest(int startId);

  void handleIntent(Intent intent);

  void jobFinished(JobParameters param, boolean needsReschedule);
}
