/*
 * Shares an item through one of two apps. showShareDialog lists the two choices, maps the pick to
 * a share type (0 or 2), and sends an analytics event. It also calls requestShareInfo, which asks
 * the server action "share_info" for a "url" and a "text" value. When the reply status is "0",
 * launchShareIntent passes the url to the first app and the text to the second. Share types 1, 3
 * and 4 do nothing.
 */
package com.melnolin.gPhone.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tordenia.utility.DeviceUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.NamedIdValue;
import com.melnolin.restapi.MelnolinParseTagApi;

import java.util.HashMap;
import java.util.List;

public class ShareUtility {

	/**
	 * Event types sent to the server; showShareDialog also uses them to pick the analytics item
	 * for id. Any other value sends none.
	 */
	public static int SHARE_EVENT_TYPE_2 = 2;
	public static int SHARE_EVENT_TYPE_3 = 3;
	public static int SHARE_EVENT_TYPE_4 = 4;
	public static int SHARE_EVENT_TYPE_5 = 5;
	public static int SHARE_EVENT_TYPE_6 = 6;
	
	/**
	 * Each tag name is registered under its own name; the same names are the keys read back from
	 * result.xmlTagReadText in onParsed.
	 */
	private static void requestShareInfo(final Activity act, final String eventId, final int eventType, 
			final int shareType) {
		final String[] tagNames = new String[] {
				"url", 
				"text"
		};
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (int j=0; j < tagNames.length; j++)
		{
			hashMap.put(tagNames[j], tagNames[j]);
		}
		String action = "share_info";
		MelnolinParseTagApi api = new MelnolinParseTagApi(
				act, action, hashMap, null) {
			@Override
			public String getTaskName() { return "executeShareInfo"; }

			@Override
			public void onDuplicateLogin(Context context)
			{
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}

			@Override
			public void onParsed(MelnolinParseTagApi.Result<? extends Parcelable> result, ApiResponse response) {
				// Stops when the activity is gone or finishing, so no dialog or intent starts on
				// it.
				if (act == null || act.isFinishing() 
						|| result == null) {
					return;
				}
				
		        if (result.status != null
		        		&& result.status.equals("0")) {
	                launchShareIntent(act, shareType, result.xmlTagReadText.get(tagNames[0]), 
	                		result.xmlTagReadText.get(tagNames[1]));
				}
		    }
		};
		// %d formats the two int types, and the user id comes from the current account.
		String param = String.format("from=android&userid=%s&event_id=%s&event_type=%d&share_type=%d&", 
				AccountManager2.getInstance().getUid(), eventId, eventType, shareType);
		api.requestUrl(param);
	}
	
	// contents: line:內容, fb:url
	private static void launchShareIntent(Activity act, int shareType, String contents_facebook, 
			String contents_line) {
		// Type 0 uses the Facebook SDK ShareDialog when the device supports it. Otherwise, types 0
		// and 2 look for an installed activity that takes text/plain and whose class name contains
		// the matched substring, then start it with the text. A toast tells the user when none is
		// found.
		Intent intent = new Intent(Intent.ACTION_SEND);
		PackageManager pm;
		switch (shareType) {
			case 0:
				try {
					if (DeviceUtility.supportsShareDialog()) {
						ShareLinkContent content = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse(contents_facebook)).build();
						ShareDialog dialog = new ShareDialog(act);
						dialog.show(content, ShareDialog.Mode.AUTOMATIC);
					}
					else {
			            intent.setType("text/plain");
			            intent.putExtra(android.content.Intent.EXTRA_TEXT, contents_facebook);
			            pm = act.getPackageManager();
			            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			            boolean findFB = false;
			            for ( final ResolveInfo app : list ) 
			            {
			                // The first matching activity wins; the intent is sent to that
			                // component alone.
			                if ( ( app.activityInfo.name ).contains( "facebook.composer.shareintent" ) ) 
			                {
			                    final ActivityInfo activity = app.activityInfo;
			                    final ComponentName name = new ComponentName( 
			                    		activity.applicationInfo.packageName, activity.name);
			                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
			                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION );
			                    intent.setComponent( name );
			                    act.startActivity( intent );
			                    findFB = true;
			                    break;
			                }
			            }
			            if (findFB == false) {
			            	Toast.makeText(act, act.getString(R.string.notification_no_fbapp) , Toast.LENGTH_LONG).show();
			            }
			            return;
			        }
		        } catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				break;
			case 2:
				try {
		            intent.setType("text/plain");
		            intent.putExtra(android.content.Intent.EXTRA_TEXT, contents_line);
		            pm = act.getPackageManager();
		            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		            boolean findLine = false;
		            for ( final ResolveInfo app : list ) 
		            {
		                if ( ( app.activityInfo.name ).contains( "naver.line" ) ) 
		                {
		                    final ActivityInfo activity = app.activityInfo;
		                    final ComponentName name = new ComponentName( 
		                    		activity.applicationInfo.packageName, activity.name);
		                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
		                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION );
		                    intent.setComponent( name );
		                    act.startActivity( intent );
		                    findLine = true;
		                    break;
		                }
		            }
		            if (findLine == false) {
		            	Toast.makeText(act, act.getString(R.string.notification_no_lineapp) , Toast.LENGTH_LONG).show();
		            }
		            return;
		        } catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				break;
			case 4:
				break;
		}
		
		return;
	}
	
	public static void showShareDialog(final Activity act, final String id, 
			final int shareEventType) {
		
		final NamedIdValue[] items = new NamedIdValue[] {
				new NamedIdValue("Facebook", R.drawable.share_facebook_circle_icon),
				new NamedIdValue("Line", R.drawable.share_line_circle_icon)
				};

		ListAdapter adapter = new ArrayAdapter<NamedIdValue>(act,
		  android.R.layout.select_dialog_item, android.R.id.text1, items) {
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View v = super.getView(position, convertView, parent);
		        TextView tv = (TextView) v.findViewById(android.R.id.text1);
		        tv.setCompoundDrawablesWithIntrinsicBounds(items[position].id, 0, 0, 0);
		        // Converts 5 dp to pixels, rounding; density 2.0 gives 10.5, truncated to 10.
		        int dpi = (int) (5 * act.getResources().getDisplayMetrics().density + 0.5f);
		        tv.setCompoundDrawablePadding(dpi);
		        return v;
		    }
		};

		new AlertDialog.Builder(act)
		        .setTitle(act.getString(R.string.share_dialog_title))
		        .setAdapter(adapter, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	int shareType = 0;
		            	TrackItem trackItem = null;
		            	// Indexes follow the items array: 0 is the first entry (share type 0), 1
		            	// is the second (share type 2), and any other index returns before
		            	// anything is sent.
		            	if (item == 0)
		            	{
		            		trackItem = TrackEvents.facebookCode;
		            	}
		            	else if (item == 1)
		            	{
		            		shareType = 2;
		            		trackItem = TrackEvents.lineCode;
		            	}
		            	if (trackItem == null) return;
		            	
		            	requestShareInfo(act, id, shareEventType, shareType);
		            	
		            	// The event type is recorded as text beside the pick and the item-specific
		            	// track item.
		            	TrackItem evevtIdTrackItem = TrackEvents.create(String.valueOf(shareEventType), "EventType Id");
		            	
		            	TrackItem trackItem2 = null;
		            	if (shareEventType == SHARE_EVENT_TYPE_2)
		            	{
		            		trackItem2 = TrackEvents.forTrack(id);
		            	}
		            	else if (shareEventType == SHARE_EVENT_TYPE_3)
		            	{
		            		trackItem2 = TrackEvents.forAlbum(id);
		            	}
		            	else if (shareEventType == SHARE_EVENT_TYPE_4)
		            	{
		            		trackItem2 = TrackEvents.forSongwriter(id);
		            	}
		            	else if (shareEventType == SHARE_EVENT_TYPE_5)
		            	{
		            		trackItem2 = TrackEvents.forPlaylist(id);
		            	}
		            	else if (shareEventType == SHARE_EVENT_TYPE_6)
		            	{
		            		trackItem2 = TrackEvents.forVideo(id);
		            	}
		            	AnalyticsTracker.sendEvent(act, TrackEvents.share, trackItem, null,
		        				evevtIdTrackItem, trackItem2);
		            }
		}).create().show();
		
		return;
	}
}
