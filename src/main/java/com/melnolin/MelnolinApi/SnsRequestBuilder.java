/*
 * Builds XML request bodies rooted at OMSDKInput and preceded by an XML declaration. The root
 * holds ticket, userid, from and appver elements in that order. buildSnsRequestXml reads the
 * ticket and uid from AccountManager2 and appends caller fragments after appver.
 * buildSnsRequestXmlFromIds takes the three values as arguments and adds no fragments.
 */
package com.melnolin.MelnolinApi;

import android.content.Context;
import android.util.Log;

import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;

public class SnsRequestBuilder {
    private static String logTag = "h";

    public static String buildSnsRequestXml(Context appContext, String... body) {

        String xmlRequest = "";
        xmlRequest += XmlUtility.wrapWithTag("ticket", AccountManager2.getInstance().getTicket());
        xmlRequest += XmlUtility.wrapWithTag("userid", AccountManager2.getInstance().getUid());
        xmlRequest += XmlUtility.wrapWithTag("from", "android");
        xmlRequest += XmlUtility.wrapWithTag("appver", DeviceUtility.getAppVersion(appContext));
        // Fragments are appended as given, with no wrapping, so callers must pass ready-made XML
        // elements.
        if (body.length > 0) {
            for (int i=0; i<body.length; i++) {
                xmlRequest += body[i];
            }
        }
        // The declaration is added after wrapping so that it comes before the root element.
        xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + XmlUtility.wrapWithTag("OMSDKInput", xmlRequest);
        // The request holds the login ticket, so its content is not logged
        Log.e(logTag, "setSnsRequestXml");

        return xmlRequest;
    }

    public static String buildSnsRequestXmlFromIds(String uid, String ticket, String appver) {

        String xmlRequest = "";
        xmlRequest += XmlUtility.wrapWithTag("ticket", ticket);
        xmlRequest += XmlUtility.wrapWithTag("userid", uid);
        xmlRequest += XmlUtility.wrapWithTag("from", "android");
        xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + XmlUtility.wrapWithTag("OMSDKInput", xmlRequest + XmlUtility.wrapWithTag("appver", appver));
        // The request holds the login ticket, so its content is not logged
        Log.d(logTag, "setSnsRequestXml(uid, ticket, appver)");

        return xmlRequest;
    }
}
