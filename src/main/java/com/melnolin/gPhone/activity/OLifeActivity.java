/*
 * Shows a grid of up to six activity items for a chosen weekday and time period, and plays a song
 * list for a tapped item. The period list is fetched first, and the current period is found from
 * the clock. That sets the shared fields mWeekID, mPeriodTag and mPeriodID, which getItem then
 * uses to request items; shockItem shuffles them and fills the grid. The time button opens a
 * picker dialog that rewrites those same fields and fetches items again. A visible share overlay
 * switches item taps to sharing, and an accelerometer listener, active between onResume and
 * onPause, reshuffles the items on a shake.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.OLifeAdapter;
import com.melnolin.gPhone.api.OLifeApi;
import com.melnolin.gPhone.api.OLifeItemApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SongInfoApi;
import com.melnolin.gPhone.model.OLife;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OLifeActivity extends MenuFragmentActivity {

	static final int TIME_DIALOG_ID = 0;

	private RelativeLayout olifeBackground;
	private RelativeLayout shadeLayout;
	private TextView olifeStateText;
	private Button oLifeTimeBtn, oLifeShareBtn;
	private GridView gridview;

	/**
	 * Copy of the period list from the last successful period request.
	 */
	private ArrayList<OLife.TimeObject> mTimeObjectList;
	/**
	 * Periods keyed by a zero-based position tag (mPeriodTag). getPeriodNameArray and the pickers
	 * assume the keys run 0..size-1 with no gaps.
	 */
	private Map<Integer, OLife.TimeObject> mApiPeriodMap;
	/**
	 * App weekday numbering: key 1 is Monday through key 7 for Sunday. This matches mWeekID, not
	 * Calendar.DAY_OF_WEEK.
	 */
	private Map<Integer, String> mApiWeekMap;
	private ArrayList<OLife.ItemObject> mItemList;
	/**
	 * mWeek holds Calendar.DAY_OF_WEEK, where 1 is Sunday. mWeekID is the 1..7 key into
	 * mApiWeekMap. mPeriodID is the server id of the period, and mPeriodTag is its key in
	 * mApiPeriodMap.
	 */
	private int mWeek, mWeekID = 1, mPeriodID = 1, mPeriodTag = 0;

	/**
	 * Shake-detection state: last computed speed, time of the last processed sample, and the last
	 * axis readings.
	 */
	private double mSpeed;
	private long mLastUpdateTime;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float mLastX, mLastY, mLastZ;
	/**
	 * True while the shade overlay is visible. Item taps then open sharing instead of playing, and
	 * shakes are ignored.
	 */
	private boolean isShareState;
	/**
	 * mSpeed must reach this value to count as a shake.
	 */
	private static final int SPEED_SHRESHOLD = 3000;
	/**
	 * Minimum milliseconds between processed sensor samples.
	 */
	private static final int UPTATE_INTERVAL_TIME = 80;
	private static final String TAG = OLifeActivity.class.getName();

	@Override
	public ImageFetcher getImageFetcher() {
		// Created once on first use, then reused by every adapter that shockItem builds.
		if (mImageFetcher == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);

			// Set memory cache to 25% of mem class
			cacheParams.setMemCacheSizePercent(0.25f);
			// Cached bitmaps are compressed as PNG.
			cacheParams.compressFormat = Bitmap.CompressFormat.PNG;

			mImageFetcher = new ImageFetcher(this, 0);
			mImageFetcher
					.addImageCache(getSupportFragmentManager(), cacheParams);
			mImageFetcher.setImageFadeIn(false);
			mImageFetcher.setLoadingImage(null);
		}
		return mImageFetcher;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered here and removed in onPause, so no shake events arrive while
		// the activity is in the background. onPause relies on mSensorManager having been set
		// here.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(SensorListener, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(SensorListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_olife);
	}

	/**
	 * Casts the context to Activity to apply the slide transition, so callers must pass an
	 * Activity.
	 */
	public static void switchUI(Context mContext) {
		Intent intent = new Intent(mContext, OLifeActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.drawable.slide_in,
				R.drawable.slide_out);
	}

	@Override
	protected void initView() {
		super.initView();

		// 實作onTouch的事件，使用者觸控rootBackground時不會去影響到gridview的點碰事件
		View.OnTouchListener ot = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};

		olifeBackground = (RelativeLayout) findViewById(R.id.olifeBackground);
		olifeBackground.setOnTouchListener(ot);

		shadeLayout = (RelativeLayout) findViewById(R.id.shadeLayout);
		olifeStateText = (TextView) findViewById(R.id.olifeStateText);
		oLifeTimeBtn = (Button) findViewById(R.id.oLifeTimeBtn);

		oLifeShareBtn = (Button) findViewById(R.id.oLifeShareBtn);

		Utils.getDeviceWidthPix(this);
		gridview = (GridView) findViewById(R.id.olifeGridView);

		// Weekday names keyed 1..7, Monday first.
		mApiWeekMap = new HashMap<Integer, String>();
		mApiWeekMap.put(1, "星期一");
		mApiWeekMap.put(2, "星期二");
		mApiWeekMap.put(3, "星期三");
		mApiWeekMap.put(4, "星期四");
		mApiWeekMap.put(5, "星期五");
		mApiWeekMap.put(6, "星期六");
		mApiWeekMap.put(7, "星期日");
		OLifeApi task = new OLifeApi(this);
		task.setApiCallback(new OLifeApi.Callback() {

			@Override
			public void onCompleted(OLifeApi.Result result, MelnolinRESTTask.Response response) {
				// On error the failure is only logged, and no click handlers are attached.
				if (response.getError() != null) {
					Log.e(TAG,
							"[DeBug] OLifeItemApi error: "
									+ response.getError().getErrorMessage());
				} else {
					if (result.oLifeDataArrayList != null) {
						mTimeObjectList = new ArrayList<OLife.TimeObject>();
						mTimeObjectList.addAll(result.oLifeDataArrayList);
						mApiPeriodMap = result.getPeriodMap();
						// nowHHmm is built without zero padding, so 9:05 becomes "9:5".
						Calendar c = Calendar.getInstance();
						mWeek = c.get(Calendar.DAY_OF_WEEK);
						String nowHHmm = c.get(Calendar.HOUR_OF_DAY) + ":"
								+ c.get(Calendar.MINUTE);
						OLife.TimeObject t = getNowPeriod(nowHHmm,
								result.getPeriodMap());
						// Without a current period, no items are requested, but the share, overlay
						// and time buttons still get their click handlers.
						if (t != null) {
							mPeriodID = Integer.parseInt(t.getId());
							updateDisplay(mWeek, t.getName(), t.getEndTime());
							getItem(mPeriodID, mWeekID);
						}
						// These handlers are attached only after a non-null period list arrives,
						// so the pickers never run without mApiPeriodMap.
						oLifeShareBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showShadeLayout();
							}
						});

						shadeLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissShadeLayout();
							}
						});

						oLifeTimeBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (Build.VERSION.SDK_INT >= 11) {
									callNumberPickerDialog();
								} else {
									callCustomPickerDialog();
								}
							}
						});
					}
					dismissLoading();
				}
			}

		});
		String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
		task.execute(prefix);
		
		// Runs right after the request starts, without waiting for its response.
		showTeachDialog();
	}

	/**
	 * The week picker runs 1..7 to match mWeekID, and the period picker runs 0..size-1 to match
	 * mPeriodTag. setDisplayedValues needs exactly max-min+1 names, which the two name-array
	 * helpers supply. Wrapping is off, so the wheels stop at their ends.
	 */
	private void callNumberPickerDialog() {
		LayoutInflater inflater = LayoutInflater.from(OLifeActivity.this);
		View view = inflater.inflate(R.layout.dialog_olife_picker, null);

		final NumberPicker weekPicker = (NumberPicker) view.findViewById(R.id.picker_week);
		weekPicker.setMinValue(1);
		weekPicker.setMaxValue(mApiWeekMap.size());
		weekPicker.setDisplayedValues(getWeekNameArray());
		weekPicker.setValue(mWeekID);
		weekPicker.setFocusableInTouchMode(true);
		weekPicker.setWrapSelectorWheel(false);
		final NumberPicker periodPicker = (NumberPicker) view.findViewById(R.id.picker_period);
		periodPicker.setMinValue(0);
		periodPicker.setMaxValue(mApiPeriodMap.size()-1);
		periodPicker.setDisplayedValues(getPeriodNameArray());
		periodPicker.setValue(mPeriodTag);
		periodPicker.setFocusableInTouchMode(true);
		periodPicker.setWrapSelectorWheel(false);

		DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Fields change only on confirm. The neutral button has no listener, so cancelling
				// leaves the current selection untouched.
				mWeekID = weekPicker.getValue();
				mPeriodTag = periodPicker.getValue();
				changeBackground(mApiPeriodMap.get(mPeriodTag).getEndTime());
				oLifeTimeBtn.setText(mApiWeekMap.get(mWeekID) + "‧"
						+ mApiPeriodMap.get(mPeriodTag).getName());
				mPeriodID = Integer.parseInt(mApiPeriodMap.get(mPeriodTag)
						.getId());
				getItem(mPeriodID, mWeekID);

			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		builder.setTitle("請選擇時段");
		builder.setPositiveButton("確定", alertListener);
		builder.setNeutralButton("取消", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Index i holds weekday key i+1, so index 0 is Monday, matching picker value 1.
	 */
	private String[] getWeekNameArray() {
		String[] nums = new String[mApiWeekMap.size()];
		for (int i = 0; i < nums.length; i++)
			nums[i] = mApiWeekMap.get(i+1);
		return nums;
	}

	/**
	 * Index i reads period key i. A missing key in 0..size-1 would give a null entry here.
	 */
	private String[] getPeriodNameArray() {
		String[] nums = new String[mApiPeriodMap.size()];
		for (int i = 0; i < nums.length; i++)
			nums[i] = mApiPeriodMap.get(i).getName();
		return nums;
	}

	/**
	 * The arrow buttons change mWeekID, mPeriodTag and mPeriodID directly while the dialog is
	 * open. A snapshot taken before any change lets a cancel restore them.
	 */
	private void callCustomPickerDialog() {
		LayoutInflater inflater = LayoutInflater.from(OLifeActivity.this);
		View view = inflater.inflate(R.layout.dialog_olife_picker, null);

		final TextView weekText = (TextView) view.findViewById(R.id.weekText);
		final TextView periodText = (TextView) view
				.findViewById(R.id.periodText);
		weekText.setText(mApiWeekMap.get(mWeekID));
		periodText.setText(mApiPeriodMap.get(mPeriodTag).getName());
		// Snapshot of week, period tag and period id, restored by the cancel listener.
		final int[] saved = { mWeekID, mPeriodTag, mPeriodID };

		Button weekUpBtn = (Button) view.findViewById(R.id.weekUpBtn);
		Button weekDownBtn = (Button) view.findViewById(R.id.weekDownBtn);
		Button periodUpBtn = (Button) view.findViewById(R.id.periodUpBtn);
		Button periodDownBtn = (Button) view.findViewById(R.id.periodDownBtn);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.weekUpBtn:
					// Wraps around: "up" from Monday (1) goes to Sunday (7), and "down" from 7
					// goes back to 1.
					if (mWeekID <= 1) {
						mWeekID = 7;
					} else {
						mWeekID--;
					}
					weekText.setText(mApiWeekMap.get(mWeekID));
					break;
				case R.id.weekDownBtn:
					if (mWeekID >= 7) {
						mWeekID = 1;
					} else {
						mWeekID++;
					}
					weekText.setText(mApiWeekMap.get(mWeekID));
					break;
				case R.id.periodUpBtn:
					// Wraps around too. With 4 periods, "up" from tag 0 goes to tag 3, and "down"
					// from tag 3 returns to 0.
					if (mPeriodTag <= 0) {
						mPeriodTag = mApiPeriodMap.size() - 1;
					} else {
						mPeriodTag--;
					}
					periodText.setText(mApiPeriodMap.get(mPeriodTag).getName());
					// The period id is kept in step with the tag on each press, so confirm can use
					// mPeriodID as it stands.
					mPeriodID = Integer.parseInt(mApiPeriodMap.get(mPeriodTag).getId());
					break;
				case R.id.periodDownBtn:
					if (mPeriodTag + 1 >= mApiPeriodMap.size()) {
						mPeriodTag = 0;
					} else {
						mPeriodTag++;
					}
					periodText.setText(mApiPeriodMap.get(mPeriodTag).getName());
					mPeriodID = Integer.parseInt(mApiPeriodMap.get(mPeriodTag).getId());
					break;
				}
			}
		};

		weekUpBtn.setOnClickListener(listener);
		weekDownBtn.setOnClickListener(listener);
		periodUpBtn.setOnClickListener(listener);
		periodDownBtn.setOnClickListener(listener);

		DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fields already hold the chosen values, so confirm only refreshes the
				// background and label and fetches items.
				changeBackground(mApiPeriodMap.get(mPeriodTag).getEndTime());
				oLifeTimeBtn.setText(mApiWeekMap.get(mWeekID) + "‧"
						+ mApiPeriodMap.get(mPeriodTag).getName());
				getItem(mPeriodID, mWeekID);

			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		builder.setTitle("請選擇時段");
		builder.setPositiveButton("確定", alertListener);
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling, rather than dismissing, fires the OnCancelListener below and so
				// restores the snapshot. A back press takes the same path.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mWeekID = saved[0];
				mPeriodTag = saved[1];
				mPeriodID = saved[2];
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sets the button label to the weekday name and period name, then picks the background from
	 * the period end time.
	 */
	private void updateDisplay(int dayOfWeek, String name, String endtime) {
		oLifeTimeBtn.setText(pad(dayOfWeek) + "‧" + name);
		changeBackground(endtime);

	}

	/**
	 * Maps Calendar.DAY_OF_WEEK to the Monday-first key and stores it in mWeekID as a side effect.
	 * Sunday (1) becomes 7; Wednesday (4) becomes 3.
	 */
	private String pad(int Week) {
		String resultText = "";
		switch (Week) {
		case 1:
			mWeekID = 7;
			resultText += mApiWeekMap.get(7);
			break;
		default:
			mWeekID = Week - 1;
			resultText += mApiWeekMap.get(Week - 1);
			break;
		}
		return resultText;
	}

	/**
	 * Returns the first entry whose start time has passed, whose end time has not, and whose id is
	 * non-empty, and records its key in mPeriodTag. An entry that throws during the check is
	 * skipped. A null map or no match returns null and leaves mPeriodTag unchanged.
	 */
	private OLife.TimeObject getNowPeriod(String nowHHmm,
			Map<Integer, OLife.TimeObject> map) {
		if (map != null) {
			for (int key : map.keySet()) {
				try {
					if (map.get(key).isPassStartTime(nowHHmm)) {
						if (!map.get(key).isPassEndTime(nowHHmm)) {
							if (!TextUtils.isEmpty(map.get(key).getId())) {
								mPeriodTag = key;
								return map.get(key);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Compares the end time against 06:00, 12:00 and 18:00, all parsed the same way. An end time
	 * of "11:30" gives morning, "12:00" gives afternoon, and "18:00" or "03:00" gives evening. If
	 * parsing throws, every value stays 0, both range checks fail, and evening is used.
	 */
	private void changeBackground(String endtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Long time, morning, afternoon, evening;
		time = morning = afternoon = evening = Long.valueOf(0);
		try {
			time = sdf.parse(endtime).getTime();// changed into long number
			morning = sdf.parse("06:00").getTime();
			afternoon = sdf.parse("12:00").getTime();
			evening = sdf.parse("18:00").getTime();
		} catch (ParseException e) {
		}
		if (time - morning >= 0 && time - afternoon < 0) {
			olifeBackground.setBackgroundResource(R.drawable.bg_morning);
		} else if (time - afternoon >= 0 && time - evening < 0) {
			olifeBackground.setBackgroundResource(R.drawable.bg_afternoon);
		} else {
			olifeBackground.setBackgroundResource(R.drawable.bg_evening);
		}
	}

	/**
	 * Shows the overlay only if it is not already shown and the layout exists; repeat calls change
	 * nothing.
	 */
	public void showShadeLayout() {
		if (!isShareState) {
			if (shadeLayout != null) {
				isShareState = true;
				shadeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirrors showShadeLayout: it hides the overlay and clears the flag only when the overlay is
	 * currently shown.
	 */
	public void dismissShadeLayout() {
		if (isShareState) {
			if (shadeLayout != null) {
				isShareState = false;
				shadeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The parameter shadows the field of the same name. For period 3 and week 5, the request is
	 * the auth prefix plus "context_time_id=3&week_number=5&". The loading circle is hidden in the
	 * callback whether the request succeeded or failed.
	 */
	public void getItem(int mPeriodID, int weekId) {
		final String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
		final OLifeItemApi task2 = new OLifeItemApi(this);
		task2.setApiCallback(new OLifeItemApi.Callback() {

			@Override
			public void onCompleted(OLifeItemApi.Result result, MelnolinRESTTask.Response response) {

				if (response.getError() != null) {
					Log.e(TAG, "[DeBug] OLifeItemApi error: "
							+ response.getError().getErrorMessage());
				} else {
					// The item list is replaced only on success, so a failed request keeps the
					// previous grid.
					if (result.oLifeItemArrayList != null) {
						mItemList = new ArrayList<OLife.ItemObject>();
						mItemList.addAll(result.oLifeItemArrayList);
						shockItem();
					}
				}
				dismissLoading();

			}
		});
		task2.execute(prefix + "context_time_id=" + mPeriodID + "&week_number="
				+ weekId + "&");
		showLoading();
	}

	/**
	 * Shuffles mItemList in place and shows its first six entries, or all of them if there are
	 * fewer. From 10 items, 6 random ones appear. Because the shown list is the head of mItemList,
	 * grid position i is mItemList index i, and itemListener relies on that.
	 */
	private void shockItem() {

		if (mItemList != null) {
			Collections.shuffle(mItemList);
			ArrayList<OLife.ItemObject> list = new ArrayList<OLife.ItemObject>();
			if (mItemList.size() < 6) {
				list.addAll(mItemList);
			} else {
				for (int i = 0; i < 6; i++)
					list.add(mItemList.get(i));
			}
			OLifeAdapter oAdapter = new OLifeAdapter(this, list,
					getImageFetcher());
			gridview.setAdapter(oAdapter);
			gridview.setOnItemClickListener(itemListener);
			dismissLoading();
		}

	}

	/**
	 * Looks up the tapped item by grid position in mItemList, which holds because of the ordering
	 * described in shockItem. The overlay is dismissed after either branch.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, // The AdapterView where
														// the click happened
				View view, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long id // The row id of the item that was clicked
		) {

			final OLife.ItemObject item = mItemList.get(position);
			if (isShareState) {
				// Returns early when CheckUi.isRedayOnClick is false, which also leaves the
				// overlay shown.
				if (!CheckUi.isRedayOnClick(OLifeActivity.this)) {
					return;
				}
				Intent intent = new Intent(OLifeActivity.this, ShareActivity.class);
				intent.putExtra(ShareActivity.TYPE_FLAG, ShareActivity.ACTION_CONTEXTITEM);
				intent.putExtra(ShareActivity.KEY_FLAG, item.getId());
				intent.putExtra(OLifeActivity.this.getString(R.string.ISEDIT),
						true);
				startActivity(intent);
				BaseService.switchUI(OLifeActivity.this);
			} else {
				// Updates the status label and sends an analytics event before requesting the
				// item's songs.
				olifeStateText.setText("您正在" + item.getName());
				MelnolinTracker.getInstance(OLifeActivity.this).sendEventToGA(
						"UI操作", "點擊", "18.1 " + item.getId(), 1L);
				final String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
				SongInfoApi task = new SongInfoApi(OLifeActivity.this,
						SongInfoApi.TAG_OLIFE_ITEM_SONGLIST);
				task.setApiCallback(new SongInfoApi.Callback() {

					@Override
					public void onCompleted(
							com.melnolin.gPhone.api.SongInfoApi.Result result,
							MelnolinRESTTask.Response response) {
						// Ignores responses that arrive after the activity has started finishing.
						// A request error closes this screen.
						if (!isFinishing()) {
							if (response.getError() != null) {
								dismissLoading();
								Toast.makeText(OLifeActivity.this,
										"專輯資訊有錯誤產生", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								if (result.getSongList() != null) {
									// Starts playback of the returned song list at index 0.
									MediaPlayerHelper.playOLifeList(
											OLifeActivity.this,
											result.getSongList(), 0);
								} else {
									Toast.makeText(
											OLifeActivity.this,
											"[DeBug]"
													+ item.getName()
													+ "OnItemClick getSongList error: ",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});

				task.execute(prefix + "context_item_id=" + item.getId());
			}
			dismissShadeLayout();
		}

	};

	private SensorEventListener SensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			// Samples less than 80 ms after the last processed one are dropped without updating
			// any state.
			long mCurrentUpdateTime = System.currentTimeMillis();
			long mTimeInterval = mCurrentUpdateTime - mLastUpdateTime;
			if (mTimeInterval < UPTATE_INTERVAL_TIME) {
				return;
			}
			mLastUpdateTime = mCurrentUpdateTime;
			float x = sensorEvent.values[0];
			float y = sensorEvent.values[1];
			float z = sensorEvent.values[2];
			float mDeltaX = x - mLastX;
			float mDeltaY = y - mLastY;
			float mDeltaZ = z - mLastZ;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			// Speed is the length of the change vector divided by elapsed milliseconds, times
			// 10000. A change of length 30 over 100 ms gives 3000, which is exactly a shake. The
			// first sample, with mLastUpdateTime at 0, has a huge interval, so its speed is near
			// zero.
			mSpeed = Math.sqrt(mDeltaX * mDeltaX + mDeltaY * mDeltaY + mDeltaZ
					* mDeltaZ)
					/ mTimeInterval * 10000;
			// Shakes are ignored while the share overlay is visible.
			if (!isShareState) {
				if (mSpeed >= SPEED_SHRESHOLD) {

					// Shake detected: vibrate and reshuffle the shown items
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for 300 ms, then reshuffles the current items without a new
					// request.
					vibrator.vibrate(300);
					shockItem();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	
	/**
	 * A single visibility switch with no count of pending requests.
	 */
	private void showLoading() {
		findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);
	}

	private void dismissLoading() {
		findViewById(R.id.loadingCircle).setVisibility(View.GONE);
	}

	/**
	 * Hides the teaching overlay when the account is offline or the user closed it before. The
	 * close button stores the preference, so the overlay stays hidden on later visits.
	 */
	private void showTeachDialog() {
		boolean isClose = AccountSharedPreferences.getBoolean(this, "OLIFE_TEACH_CLOSE");
		
		if(MelnolinAccountManager.getInstance().isOffline() || isClose)
			findViewById(R.id.dialog_olife_teaching).setVisibility(View.GONE);		
		
		ImageView close = (ImageView)findViewById(R.id.closeteaching);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountSharedPreferences.putBoolean(OLifeActivity.this, "OLIFE_TEACH_CLOSE", true);
				findViewById(R.id.dialog_olife_teaching).setVisibility(View.GONE);
			}
		});
	}
}
