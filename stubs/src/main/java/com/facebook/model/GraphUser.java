package com.facebook.model;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together).
 */
public interface GraphUser {

    String getId();
}
