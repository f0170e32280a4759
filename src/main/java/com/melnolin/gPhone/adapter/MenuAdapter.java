/*
 * Backs a two-level expandable menu whose groups are the Menu entries that Menu.getMenu returns
 * when the adapter is built, with each Menu's SubMenu list as its children. Group rows show the
 * title and an expand arrow, and child rows show a label, a mark image and an optional tag image.
 * Group 3 also gets an edit icon. When the user is online, that icon opens a single-choice dialog,
 * and the chosen option starts one of three song-list editing activities. setMenuList swaps in new
 * data and tells the list to re-query counts and rows.
 */
package com.melnolin.gPhone.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.activity.DeleteSongMenuListActivity;
import com.melnolin.gPhone.activity.SortedSongMenuListActivity;
import com.melnolin.gPhone.activity.UpdateSongMenuListActivity;
import com.melnolin.gPhone.model.Menu;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * Public and mutable: assigning it directly skips the notifyDataSetChanged call that
	 * setMenuList makes, so the list keeps showing stale rows until something else notifies it.
	 */
	public List<Menu> menuList;
	private Context context;
	
	public MenuAdapter(Context ctx) {
		context = ctx; 
		inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.menuList=Menu.getMenu(context);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView. Per-row changes such as the fixed
		// height, the hidden arrow or the visible edit icon are therefore never carried over to
		// another group.
		View v = inflater.inflate(R.layout.widget_main_menu_subtitle, null);
		Menu menu=menuList.get(groupPosition);
		TextView subTitleText = (TextView)v.findViewById(R.id.subTitleText);
		subTitleText.setText(menu.getTitle());			
		ImageView subTitleOnOffImg = (ImageView)v.findViewById(R.id.subTitleOnOffImg);
		
		/* untitled group: fixed 70px row without arrow */
		if(menu.getTitle()==null || menu.getTitle().trim().length()==0){
			// The 70 in AbsListView.LayoutParams is raw pixels, not density-independent units, so
			// the row's physical height varies between screens.
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 70);
			v.setLayoutParams(lp);
			subTitleOnOffImg.setVisibility(View.GONE);
		}else{			
			// The list passes isExpanded on every redraw, so an expanded group gets menu_arrow_on
			// and a collapsed one gets menu_arrow_off.
			subTitleOnOffImg.setBackgroundResource((isExpanded)?R.drawable.menu_arrow_on:R.drawable.menu_arrow_off);		
		}
		
		// The edit icon is tied to position 3, not to a particular Menu. If Menu.getMenu reorders
		// its entries, the icon moves to a different group.
		if(groupPosition==3){
			ImageView editSongListImg = (ImageView)v.findViewById(R.id.editSongListImg);
			editSongListImg.setVisibility(View.VISIBLE);
			editSongListImg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					// If the account is offline or no network is connected, alert 9107 is shown
					// instead of the edit dialog, and no analytics event is sent.
					if(MelnolinAccountManager.getInstance().isOffline()
						|| !Utils.networkIsConnected(context)){
						//無網路,9107
						MelnolinAlert oalert = new MelnolinAlert();
						AlertDialog dialog=oalert.create(context, 9107);
						dialog.show();
					} else {	
						MelnolinTracker.getInstance(context).sendEventToGA("UI操作","點擊","6.3 歌單編輯",1L);
						// A checked index of -1 preselects nothing. With setSingleChoiceItems, a
						// tap fires the listener immediately, so choosing an option acts without
						// any OK button.
						new AlertDialog.Builder(context).setSingleChoiceItems(context.getResources().getStringArray( R.array.songlist_edit_list ), -1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = null;
								// which is the tapped index into the songlist_edit_list array, so
								// this mapping depends on that array's order. Any index other than
								// 0 to 2 leaves it null, and nothing happens.
								switch (which) {
								case 0:
									it = new Intent(context,DeleteSongMenuListActivity.class);
									it.putExtra(context.getString(R.string.ISEDIT), true);
									MelnolinTracker.getInstance(context).sendEventToGA("UI操作","點擊","6.3.1 刪除歌單",1L);
									break;
								case 1:
									it = new Intent(context,UpdateSongMenuListActivity.class);
									it.putExtra(context.getString(R.string.ISEDIT), true);
									MelnolinTracker.getInstance(context).sendEventToGA("UI操作","點擊","6.3.2 歌單更名",1L);
									break;
								case 2:
									it = new Intent(context,SortedSongMenuListActivity.class);
									it.putExtra(context.getString(R.string.ISEDIT), true);
									// Only the sort option also passes a screen title, and it
									// sends no analytics event, unlike the delete and rename
									// options.
									it.putExtra(context.getString(R.string.TITLE_KEY),context.getString(R.string.TITLE_SortedSongMenuList));
									break;
								}
								if (it!=null){
									// The dialog is closed before the new activity starts, so it
									// is not left open behind the new screen.
									dialog.dismiss();
									context.startActivity(it); 
									// The cast requires the adapter's context to be an Activity. A
									// non-Activity context throws ClassCastException here, after
									// the new activity has already started.
									BaseService.switchUI((Activity)context);
								}
							}
						})
						.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {	
							// The empty handler is enough, because an AlertDialog closes itself
							// when its negative button is pressed.
							public void onClick(DialogInterface dialog, int which) {
								//取消
							}
						})
						.show();
					}
				}			
			});
		}		
		return v;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's title string, not the Menu object. Callers that want the Menu must
		// read menuList themselves.
		return menuList.get(groupPosition).getTitle();
	}
	
	@Override
	public int getGroupCount() {
		return menuList.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are just positions. Because hasStableIds returns false, the list
		// does not rely on them to match rows across data changes.
		return groupPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.widget_main_menu_item, null);
		// Any exception during lookup or binding is swallowed, and the inflated row is returned
		// with whatever its layout defines.
		try{
			Menu.SubMenu subMenu=menuList.get(groupPosition).getSubMenuList().get(childPosition);	
			TextView itemText = (TextView)v.findViewById(R.id.menuItem);
			itemText.setText(subMenu.getSubTitle());
			
			ImageView markImg = (ImageView)v.findViewById(R.id.markImg);
			markImg.setBackgroundResource(subMenu.getTitleImg());
			
			ImageView tagImg = (ImageView)v.findViewById(R.id.tagImg);
			// A tag resource id of 0 means the item has no tag, so the tag view is removed from
			// the layout instead of left blank.
			if (subMenu.getTagImageResourceId() != 0){
				tagImg.setVisibility(View.VISIBLE);
				tagImg.setImageResource(subMenu.getTagImageResourceId());				
			}else{				
				tagImg.setVisibility(View.GONE);
			}
		}catch(Exception e){
		}
	
		return v;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildView, this lookup has no try block, so a bad position throws to the
		// caller.
		return menuList.get(groupPosition).getSubMenuList().get(childPosition);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return menuList.get(groupPosition).getSubMenuList().size();
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setMenuList(List<Menu> menuList) {
		this.menuList = menuList;
		// Tells the attached list to re-read getGroupCount, getChildrenCount and the row views
		// from the new list.
		this.notifyDataSetChanged();
	}
	
	public List<Menu> getMenuList() {
		return menuList;
	}
	
	
}
