/*
 * Lets the user edit one stored playlist's title, visibility switch and attribute tags, then saves
 * them through a REST call and the local playlist provider. initFragmentView loads the playlist
 * row for the id argument, binds the views and calls requestAttributes, which takes the attribute
 * catalogue from the API cache or fetches and caches it. setAttributeGroups then fills in missing
 * attribute names from that catalogue, drops nameless entries and shows the remaining names.
 * Tapping the type row pushes EditPlayListTypeFragment with the current selection under "attrs",
 * and restoreAttributes shows a list read back under "ARG_PLAYLIST_TYPES". Saving checks the
 * title, copies the edits into playlist, and on success writes the title, type, timestamp and
 * attribute JSON back to the playlist row.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.app.AlertDialog;
import dialog.DialogHelper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.PrefsStore;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.Attribute;
import com.melnolin.model.AttributeGroup;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.restapi.SetPlayListApi;
import com.melnolin.restapi.UserPlaylistAttributeApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EditPlayListFragment extends MelnolinFragment implements View.OnClickListener{
	private final static String TAG = EditPlayListFragment.class.getSimpleName();
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_edit_playlist; 
	}
	
	private RelativeLayout coverContainer;
	private RadiusImageView singleCover;
	private EditText titleEdit;
	private LinearLayout coverGrid;
	private RadiusImageView coverImage1;
	private RadiusImageView coverImage2;
	private RadiusImageView coverImage3;
	private RadiusImageView coverImage4;
	
	private LinearLayout typeContainer;
	private TextView typesText;	

	private Button saveButton;
	/**
	 * Set from the first row of the provider query in initFragmentView; the save path changes this
	 * same object before sending it and writing it back.
	 */
	private UserPlaylist playlist;
	private TextView checkedStateText;
    private SwitchCompat typeSwitch;
    /**
     * The current selection shown in typesText; it is replaced by parsing the playlist's
     * sort-order JSON and by showAttributes, and it is both handed to the type picker and saved.
     */
    private ArrayList<Attribute> attributes=new ArrayList<Attribute>();
	/**
	 * The attribute catalogue, used only to look up names; it stays null until requestAttributes
	 * delivers a result and is set to null again when a fetch fails.
	 */
	private ArrayList<AttributeGroup> attributeGroups=null;
	/**
	 * Passed to DialogHelper.toggleLoading and replaced by its return value each time, so the show
	 * and hide calls act on one dialog.
	 */
	private AlertDialog progressDialog;
	
	/**
	 * Rebuilds attributes from the JSON held in the playlist's sort-order field. When the first
	 * entry has no name, it copies the group name, name and photo URL from the catalogue entry
	 * with the same id. Only the first entry decides whether this repair runs. If there is no sort
	 * order, the existing attributes list is left as it is.
	 */
	private void fixPlaylistAttributes(){
		if(playlist!=null&&playlist.getSortOrder()!=null&&playlist.getSortOrder().length()!=0){
		    Log.e(TAG, "fixPlaylistAttribute mUserPlayList:"+playlist.getSortOrder());
            Type attribute_type = new TypeToken<ArrayList<Attribute>>(){}.getType();
            attributes=(ArrayList<Attribute>)PrefsStore.fromJson(playlist.getSortOrder(),attribute_type);
            // An empty or unparseable JSON leaves nothing to repair; attributes may now be null,
            // which removeEmptyAttributes and showAttributes both accept.
            if(attributes==null||attributes.size()==0) return;
            // The parsed list is kept even without a catalogue, so removeEmptyAttributes will then
            // drop every nameless entry.
            if(attributeGroups==null || attributeGroups.size()==0) return;
            // 判斷 屬性名稱是否為空；若屬性名稱為空，則修正
            if(!TextUtils.isEmpty(attributes.get(0).getAttribute_name())) return;
            
		    // Scans every group for each stored entry; if an id appears in several groups, the
		    // last match wins. For example, a stored entry with id 7 and no name takes the name
		    // and photo of catalogue attribute 7.
		    for(int i=0;i<attributes.size();i++){
		    	Attribute one=attributes.get(i);
		    	for(int j=0;j<attributeGroups.size();j++){
		    		AttributeGroup group=attributeGroups.get(j);
		    		for(int k=0;k<group.getAttributeList().size();k++){
		    			Attribute attribute=group.getAttributeList().get(k);
		    			if(attribute.getAttribute_id().equals(one.getAttribute_id())){
		    				one.setAttribute_group_name(attribute.getAttribute_group_name());
		    				one.setAttribute_name(attribute.getAttribute_name());
		    				one.setAttribute_photo_url(attribute.getAttribute_photo_url());
		    			}
		    		}
		    	}
		    }		
		}
	}

	/**
	 * Drops every entry whose name is still empty after repair, so ids that are missing from the
	 * catalogue never appear in typesText. It walks from the end, so removing an entry does not
	 * shift the entries not yet visited.
	 */
	private void removeEmptyAttributes(){
	    if(attributes == null || attributes.size() == 0)
	        return;
        
	    for(int i = attributes.size() - 1; i >= 0 ; i --){
            Attribute one = attributes.get(i);
            if(TextUtils.isEmpty(one.getAttribute_name()))
                attributes.remove(one);             
        }
	}
	
	/**
	 * With a cached catalogue, setAttributeGroups runs at once. Otherwise this starts
	 * UserPlaylistAttributeApi, shows the loading indicator and disables the type row until
	 * onResult. EditPlayListTypeFragment reads and writes the same cache key, so whichever screen
	 * fetches first fills the cache for the other.
	 */
	private void requestAttributes(){
		UserPlaylistAttributeApi.Result result=(UserPlaylistAttributeApi.Result)ApiCacheContract.getCache(getActivity(),"Api_Cache_Playlist_Type","Api_Cache_Playlist_Type",
				new TypeToken<UserPlaylistAttributeApi.Result>(){}.getType());
		if(result != null){
            Log.e(TAG, "requestAttribute cache ");
            setAttributeGroups(result.getAttributeList());
        }else{
            UserPlaylistAttributeApi api = new UserPlaylistAttributeApi(this.getActivity()) {
                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }

                @Override
                public void onResult(UserPlaylistAttributeApi.Result result, ApiResponse apiResponse) {
                    // The early return sits inside try, so the finally block runs on every path.
                    // It re-enables the type row and calls setAttributeGroups with null after any
                    // rejected or failed response.
                    ArrayList<AttributeGroup> groups = null;
                    try {
                        if (!isFragmentAlive() || apiResponse == null || apiResponse.getBody() == null || apiResponse.getError() != null||result==null) {
                            return;
                        }
                        Log.e(TAG, "UserPlaylistAttributeApi size:" + result.getAttributeList().size());
                        // Stores the whole result before using it, so the next opening of either
                        // screen takes the cached path.
                        ApiCacheContract.putCache(getActivity(),"Api_Cache_Playlist_Type","Api_Cache_Playlist_Type",result,
                                new TypeToken<UserPlaylistAttributeApi.Result>(){}.getType());
                        groups = result.getAttributeList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideDefaultLoading();
                        setAttributeGroups(groups);
                        typeContainer.setClickable(true);
                    }
                }
            };
            api.execute();
            // The row stays unclickable and shows the loading text until onResult's finally block
            // re-enables it.
            showDefaultLoading();
            typeContainer.setClickable(false);
            typesText.setText(getString(R.string.loading_data));		    
		}
	}
	
	/**
	 * Replaces attributes with the given list, even when it is null, and joins the names with "、"
	 * with none after the last. For names A, B and C the text is "A、B、C"; for a null or empty list
	 * the text is cleared.
	 */
	private void showAttributes(ArrayList<Attribute> selectedAttributes){
	    attributes = selectedAttributes;
		String str="";
		if(attributes!=null){
			for(int i=0;i<attributes.size();i++){
				Attribute one=attributes.get(i);
				str+=one.getAttribute_name()+(i==attributes.size()-1 ? "" : "、");
			}
		}		
		typesText.setText(str);
	}

    /**
     * The order matters: repair needs the groups stored first, removal must follow repair so that
     * repaired entries survive, and display comes last.
     */
    private void setAttributeGroups(ArrayList<AttributeGroup> attributeGroups) {
        this.attributeGroups = attributeGroups;
        fixPlaylistAttributes();
        removeEmptyAttributes(); //抿掉空屬性
        showAttributes(attributes);
    }
	
	@Override
	protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Requires the ARG_PLAYLIST_ID argument, which is matched against the provider's id
		// column.
		String id=getArguments().getString("ARG_PLAYLIST_ID");

       // Only the first row is read; if the query gives no cursor, the method returns before any
       // view is bound.
       Cursor cursor=  getActivity().getContentResolver().query(PlaylistContract.CONTENT_URI, null,"id=?", new String[]{id}, "sort_index ASC");
       if(cursor==null) return;
       cursor.moveToFirst();
       playlist=PlaylistContract.fromCursor(cursor);
       cursor.close();
	   
	   coverContainer=(RelativeLayout)rootView.findViewById(R.id.cover_container);
       singleCover=(RadiusImageView)rootView.findViewById(R.id.cover_image);
       // The cover box is a square one fifth of the screen width with 10dp margins; on a screen
       // 1080px wide it is 216px per side.
       int width=(int)DisplayUtils.getScreenWidth(getActivity())/5;
	   int margin=(int)DisplayUtils.dpToPx(getActivity(),10);
	   RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,width);
	   params.setMargins(margin,margin,margin,margin);
	   coverContainer.setLayoutParams(params);	   
	   
       titleEdit=(EditText)rootView.findViewById(R.id.title_edit);
       titleEdit.setText(playlist.getTitle());
       titleEdit.getBackground().setColorFilter(getResources().getColor(R.color.melnolin_white), PorterDuff.Mode.SRC_ATOP); //設置EditText底線顏色
       
       coverGrid=(LinearLayout)rootView.findViewById(R.id.cover_grid);
	   coverImage1=(RadiusImageView)rootView.findViewById(R.id.image1);
	   coverImage2=(RadiusImageView)rootView.findViewById(R.id.image2);
	   coverImage3=(RadiusImageView)rootView.findViewById(R.id.image3);
	   coverImage4=(RadiusImageView)rootView.findViewById(R.id.image4);
           
	   typeContainer=(LinearLayout)rootView.findViewById(R.id.type_container);
	   typesText=(TextView)rootView.findViewById(R.id.types_text);
	   
	   checkedStateText=(TextView)rootView.findViewById(R.id.checked_state_text);
       typeSwitch=(SwitchCompat)rootView.findViewById(R.id.switch_button);	
       saveButton=(Button)rootView.findViewById(R.id.save_button);	
       // This fragment handles clicks for both the type row and the save button, and onClick
       // dispatches them by view id.
       typeContainer.setOnClickListener(this);
       typeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the label changes here; the switch state is read into the playlist when saving.
			checkedStateText.setText(isChecked ? getString(R.string.openly_shared) : getString(R.string.private_shared));
            Log.e(TAG, "onCheckedChanged");
		}
 
       });
       saveButton.setOnClickListener(this);
       // Runs last because both its cache path and its fetch path use typeContainer and typesText,
       // which must already be bound.
       requestAttributes();
	}
	
	@Override
	protected void updateFragmentView(Bundle savedInstanceState) {
		this.setTitleById(-1);
		this.setActionBarState(true,false);
	   // Four or more cover URLs fill the four grid images with the first four; one to three show
	   // only the first in the single cover; with none, the layout's default visibility is kept.
	   ArrayList<String>	coverlist=MelnolinContentManager.getPlaylistPicUrls(getActivity().getContentResolver(), playlist.getPlaylistId());
	   if(coverlist.size()>=4){
		  singleCover.setVisibility(View.GONE);
		  coverGrid.setVisibility(View.VISIBLE);
		  ImageUtility.loadUrlCentered(getActivity(),coverlist.get(0), coverImage1, R.drawable.bg_default_image, R.drawable.bg_default_image);
		  ImageUtility.loadUrlCentered(getActivity(),coverlist.get(1), coverImage2, R.drawable.bg_default_image, R.drawable.bg_default_image);
		  ImageUtility.loadUrlCentered(getActivity(),coverlist.get(2), coverImage3, R.drawable.bg_default_image, R.drawable.bg_default_image);
		  ImageUtility.loadUrlCentered(getActivity(),coverlist.get(3), coverImage4, R.drawable.bg_default_image, R.drawable.bg_default_image);	   		   
	   }else if(coverlist.size()>0){
		   singleCover.setVisibility(View.VISIBLE);
		   coverGrid.setVisibility(View.GONE);
		   ImageUtility.loadUrlCentered(getActivity(),coverlist.get(0), singleCover, R.drawable.bg_default_image, R.drawable.bg_default_image);
	   }				
        // The switch is on only when the stored value is 2; saving maps on back to 2 and off to 3.
        typeSwitch.setChecked(playlist.getFollowerCount()==2 ? true : false);
	}
	    
    /**
     * Shows a selection returned in a bundle under ARG_PLAYLIST_TYPES, the key that
     * EditPlayListTypeFragment's confirm button fills. A null bundle keeps the current selection,
     * while a bundle without that key sets attributes to null.
     */
    public void restoreAttributes(Bundle savedInstanceState) {
    	if(savedInstanceState==null) return;
    	ArrayList<Attribute> attributes=savedInstanceState.getParcelableArrayList("ARG_PLAYLIST_TYPES");
		showAttributes(attributes);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type_container:
			 Bundle data=new Bundle();
			 // Passes the current selection so that the picker can mark its buttons as selected.
			 data.putParcelableArrayList("attrs",attributes);
			 Fragment fragment=new EditPlayListTypeFragment();
		     fragment.setArguments(data);
		     pushFragment(fragment, getString(R.string.user_playlist_types));
		     break;
		case R.id.save_button:		
             // Created before validation; an empty title returns before setPlaylist is reached.
             final SetPlayListApi api = new SetPlayListApi(this.getActivity(),"SetPlayListCollection") {
                 @Override
                 public void onDuplicateLogin(Context context) {
                     DuplicateLoginExceptionHandlerActivity.switchUi(context);
                 }

                 @Override
                 public void onResult(SetPlayListApi.Result result, ApiResponse apiResponse) {
                     // A fragment that is no longer alive returns before touching the activity,
                     // leaving progressDialog as it is.
                     if (!isFragmentAlive()) return;
                     if(apiResponse.getError()!=null){
                         progressDialog = DialogHelper.toggleLoading(getActivity(), progressDialog, false);
                         Toast.makeText(getActivity(),"歌單更名失敗", Toast.LENGTH_SHORT).show();
                         return;
                     }
                     
                     // Only on success is the row at CONTENT_URI plus the playlist id updated with
                     // the edited title, the visibility value under type, the server timestamp and
                     // the attributes as JSON. Each branch hides the loading dialog before its
                     // toast.
                     if (result.isSuccess) {    
                         Uri updateUri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, playlist.getPlaylistId());                         
                         ContentValues values = new ContentValues();
                         Type attribute_type = new TypeToken<ArrayList<Attribute>>(){}.getType();
                         String attributes_str = PrefsStore.toJson(playlist.getAttributes(),attribute_type); 
                         values.put("title", playlist.getTitle());
                         values.put("type", playlist.getFollowerCount());
                         values.put("ts", result.timestamp);
                         values.put("attribute", attributes_str);
                         getActivity().getContentResolver().update(updateUri, values, null, null);
                         progressDialog = DialogHelper.toggleLoading(getActivity(), progressDialog, false);                                                 
                         Toast.makeText(getActivity(),"歌單更新成功", Toast.LENGTH_SHORT).show();
                     } else {
                         progressDialog = DialogHelper.toggleLoading(getActivity(), progressDialog, false);
                         Toast.makeText(getActivity(),"歌單更名失敗", Toast.LENGTH_SHORT).show();
                     }
                 }
             };		     
		     String title=titleEdit.getText().toString();
		     if(TextUtils.isEmpty(title)){
		    	 Toast.makeText(getActivity(), getResources().getString(R.string.cannt_empty), Toast.LENGTH_SHORT).show();
		    	 return;
		     }
		     playlist.setTitle(title);
		     // Checked maps to 2 and unchecked to 3, the same values that updateFragmentView tests
		     // when it sets the switch.
		     playlist.setFollowerCount(typeSwitch.isChecked() ? 2 : 3);
		     playlist.setAttributes(attributes);
		     if(attributes!=null){//利用log印出歌單設定的屬性
				for (int i = 0; i <attributes.size(); i++) {
                    Log.e(TAG, "Add Attribute Group Name:" + attributes.get(i).getAttribute_group_name());
                    Log.e(TAG, "Add Attribute Name:" + attributes.get(i).getAttribute_name());
                    Log.e(TAG, "Add Attribute ID:" + attributes.get(i).getAttribute_id());
				}
			}					     
		     api.setPlaylist(playlist,5);  //執行restful-api
			 // Shown after the request is issued; every branch of onResult hides it again, except
			 // when the fragment is no longer alive.
			 progressDialog = DialogHelper.toggleLoading(getActivity(), progressDialog, true);
			break;

		default:
			break;
		}		
	}

}
