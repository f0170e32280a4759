/*
 * Callback for measurement events, delivered on a worker thread.
 */
package app.measurement;

import android.os.Bundle;

import androidx.annotation.WorkerThread;

public interface EventCallback {
  @WorkerThread
  void onEvent(String source, String name, Bundle extras, long timestamp);
}
