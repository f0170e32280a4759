/*
 * Lists followable events with singer picture, name, date and time range, plus a button on enabled
 * events that starts or stops following playback. getView reuses rows through a ViewHolder and
 * labels the button from whether MediaPlayerService is running in the FOLLOWING category when the
 * row is bound. A click checks account state first, then either stops the service and hides the
 * Activity's play button, or starts following the event's singer, relabels the button and reports
 * the action through MelnolinTracker.
 */
package com.melnolin.gPhone.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.model.Event;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventListAdapter extends MelnolinListAdapter<Event>{
	/**
	 * Assigned by the constructor, which also sizes its images to the thumbnail dimension.
	 */
	public ImageFetcher mImageFetcher;
    private String TAG = EventListAdapter.class.getName();
    
	public EventListAdapter(Context context, ArrayList<Event> dataList, ImageFetcher im) {
		super(context, dataList);
		initImageFetcher(im);
	}

	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		int longest = context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size);
   		mImageFetcher.setImageSize(longest);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null; 
		if(dataList != null){
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.adapter_tracing_star_list, null, true);
				holder = new ViewHolder();
				holder.singerImg = (ImageView)rowView.findViewById(R.id.singerImg);
				holder.singerNameText = (TextView)rowView.findViewById(R.id.singerNameText);
				holder.tracingDateText = (TextView)rowView.findViewById(R.id.tracingDateText);
				holder.tracingTimeText = (TextView)rowView.findViewById(R.id.tracingTimeText);
				holder.tracingBtn = (Button)rowView.findViewById(R.id.tracingBtn);
				
			} else {
				rowView = convertView;
				holder = (ViewHolder)rowView.getTag();
			}

			final Event event = dataList.get(position);
			mImageFetcher.loadImage(event.getPicUrl(), holder.singerImg);
			holder.singerNameText.setText(event.getSinger());
			// The date appears as year, month and day joined by dots, with two-digit month and
			// day.
			holder.tracingDateText.setText(new SimpleDateFormat("yyyy.MM.dd").format(event.getEventDate()));
			
			// The range shows only when both times exist, as start~end in 24-hour HH:mm; otherwise
			// the text is cleared so a recycled row shows nothing stale.
			if (event.getStartTime()!=null&&event.getEndTime()!=null){
				String timeStr = 
						new SimpleDateFormat("HH:mm").format(event.getStartTime())
						+"~"+
						new SimpleDateFormat("HH:mm").format(event.getEndTime());
				holder.tracingTimeText.setText(timeStr);
			} else {
				holder.tracingTimeText.setText("");
			}
			
			//只有當enable為true時，才出現報名按鈕
			if(event.getEnable()!=null&&
					event.getEnable().equals("true")){
				// Reached only when getEnable returns exactly "true"; null or any other string
				// hides the button in the else branch.
				holder.tracingBtn.setVisibility(View.VISIBLE);
				// The label reflects the service state at bind time, and each click below relabels
				// only the clicked button.
				if(MediaPlayerService.Category.FOLLOWING == MediaPlayerService.getCategory() && 
						MediaPlayerService.isServiceRunning(context))
					holder.tracingBtn.setText("停止跟聽");
				else
					holder.tracingBtn.setText("加入跟聽");
				
				holder.tracingBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// The checks run in order and the first match wins: an invalid user gets
						// an alert, then a user who is neither paid nor allowed full songs gets
						// the m9_1_13 message, then a running follow session is stopped, and only
						// after that can following start.
						if (!MelnolinAccountManager.getInstance().isValidUser()) {
                            MelnolinAlert a = new MelnolinAlert();
                            AlertDialog alert = a.create(context, 9112);
                            alert.show();
                        } else if(!MelnolinAccountManager.getInstance().isPaidUser() && !MelnolinAccountManager.getInstance().allowListenFullSong(context)) {	//非付費使用者
                        	MelnolinAlert a = new MelnolinAlert();
                            AlertDialog alert = a.create(context, 2, context.getString(R.string.m9_1_13));
                            alert.show();
                        } else if(MediaPlayerService.Category.FOLLOWING == MediaPlayerService.getCategory() && 
                        		MediaPlayerService.isServiceRunning(context)) {
                        	sendEventToGA("14.8 停止跟聽");
                        	MediaPlayerHelper.close(context);
                        	gonePlayBtn();
                        	Button btn = (Button)v;
                        	btn.setText("加入跟聽");
                        }
                        else if(!MelnolinAccountManager.getInstance().isOffline() && 
        			    		Utils.networkIsConnected(context)) {
                       		// Reached only when the account is not offline and the network is
                       		// connected; otherwise the click changes nothing and the label stays.
                       		sendEventToGA("14.7 加入跟聽");
        					startIntent(context, event);
        					Button btn = (Button)v;
                        	btn.setText("停止跟聽");
        				} 
					}
				});
			}
			else{
				holder.tracingBtn.setVisibility(View.GONE);
			}
			
			rowView.setTag(holder);
		}
		
		return rowView;
	}

	public void gonePlayBtn() {
		// The cast requires context to be an Activity whose layout contains playBtn; INVISIBLE
		// hides the button but keeps its space.
		Activity actiivty = (Activity) context;
		Button playBtn = (Button) actiivty.findViewById(R.id.playBtn);
		playBtn.setVisibility(View.INVISIBLE);
	}
	
	private void startIntent(Context context, Event event) {
		// Following playback is keyed by the event's singer user id, and the event title is passed
		// along with it.
		MediaPlayerHelper.playOnFollowing(context, event.getSingerUserId(), event.getEventTitle());
	}
	
	private void sendEventToGA(String label) {
		// Every label is sent with the same category and action strings and a value of 1.
		MelnolinTracker.getInstance(context).sendEventToGA(
        		"UI操作", "點擊", label, 1L);
	}
	
	class ViewHolder{
		ImageView singerImg;
		TextView singerNameText;
		TextView tracingDateText;
		TextView tracingTimeText;
		Button tracingBtn;
	}
	
	
}
