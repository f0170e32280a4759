/*
 * Interface over a measurement backend. It covers event logging with listener registration, the
 * user id, user properties and conditional user properties, screen and app-instance queries, and
 * default event parameters. The raw List and Map return types leave element types to the
 * implementations.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementApi {
  void clearConditionalUserProperty(String name);

  int getMaxUserProperties(String appId);

  void setUserId(String name);

  void logEvent(String appId, String name, Bundle origin);

  void registerEventListener(EventCallback eventCallback);

  void setConditionalUserProperty(String appId, String name, Bundle origin);

  void unregisterEventListener(EventCallback eventCallback);

  long generateEventId();

  List getConditionalUserProperties(String appId, String origin);

  Map getUserProperties(String origin0, String userId, boolean includeInternal);

  String getAppInstanceId();

  String getCurrentScreenClass();

  String getCurrentScreenName();

  String getGmpAppId();

  void setDefaultEventParameters(Bundle parameters);
}
