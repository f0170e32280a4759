/*
 * Listener for named events with parameters, annotated for worker-thread delivery.
 */
package app.measurement;

import android.os.Bundle;

import androidx.annotation.WorkerThread;

public interface EventListener {
  @WorkerThread
  void onEvent(String name, String params, Bundle bundle, long l);
}
