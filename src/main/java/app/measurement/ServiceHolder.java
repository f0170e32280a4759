package app.measurement;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Immutable holder for one AppMeasurement instance, set at construction.
 */
public final class ServiceHolder {
  public ServiceHolder(final AppMeasurement service) {
    this.service = service;
  }

  public final AppMeasurement service;
}
