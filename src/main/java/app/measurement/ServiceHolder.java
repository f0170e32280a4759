package app.measurement;

import com.google.android.gms.measurement.internal.u4_2;

/**
 * Holds the service reference given at construction; the field is final and never reassigned.
 */
public final class ServiceHolder {
  public ServiceHolder(final u4_2 service) {
    this.service = service;
  }

  public final u4_2 service;
}
