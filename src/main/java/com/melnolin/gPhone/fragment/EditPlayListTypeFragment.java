/*
 * Shows the playlist attribute catalogue as groups of toggle buttons and returns the user's choice
 * to the screen that opened it. Taps can add attributes only while fewer than three are selected.
 * initFragmentView reads the preselected list from the "attrs" argument, then builds the groups
 * from the shared API cache or from a fresh fetch that it caches. showAttributeGroups puts each
 * group's first six attributes in the group header view and the rest in rows of four, binding
 * every button so that its tag holds the attribute and its selected state follows
 * selectedAttributes. onClick toggles attribute buttons and, on confirm, passes selectedAttributes
 * under ARG_PLAYLIST_TYPES to resultListener.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordenia.utility.ImageUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Attribute;
import com.melnolin.model.AttributeGroup;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.UserPlaylistAttributeApi;

import java.util.ArrayList;

public class EditPlayListTypeFragment extends MelnolinFragment implements View.OnClickListener{
    private final static String TAG = EditPlayListTypeFragment.class.getSimpleName();
    
    
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_edit_playlist_type;
	}

	private LinearLayout attributeContainer;
	/**
	 * Starts as the caller's selection and is edited by taps; buttons are marked selected through
	 * contains, so matching depends on Attribute.equals between the argument list and the cloned
	 * catalogue entries.
	 */
	private ArrayList<Attribute> selectedAttributes=new ArrayList<Attribute>(); 
	
	/**
	 * Applied to every attribute button; TextView.setTextSize with a single float treats it as sp.
	 */
	private final float textSize=14;
	
	/**
	 * Fills the six fixed buttons of a group header view. The first button is always bound, so the
	 * list must hold at least one entry. Buttons past the list size become INVISIBLE rather than
	 * GONE, so the slots keep their positions; with three attributes, buttons 1 to 3 are bound and
	 * 4 to 6 are hidden.
	 */
	private View fillAttributeButtons(View view,ArrayList<Attribute> attributes){
		int len=attributes.size();
		Button button=null;
		Attribute attribute=attributes.get(0);
		button=(Button)view.findViewById(R.id.user_playlist_attribute_button_1);
		bindAttributeButton(button, attribute);
		button=(Button)view.findViewById(R.id.user_playlist_attribute_button_2);
		button.setVisibility(View.INVISIBLE);
		if(len>=2){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(1);
			bindAttributeButton(button, attribute);
		}
		
		button=(Button)view.findViewById(R.id.user_playlist_attribute_button_3);
		button.setVisibility(View.INVISIBLE);
		if(len>=3){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(2);
			bindAttributeButton(button, attribute);
		}
		
		button=(Button)view.findViewById(R.id.user_playlist_attribute_button_4);
		button.setVisibility(View.INVISIBLE);
		if(len>=4){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(3);
			bindAttributeButton(button, attribute);
		}			
		
		button=(Button)view.findViewById(R.id.user_playlist_attribute_button_5);
		button.setVisibility(View.INVISIBLE);
		if(len>=5){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(4);
			bindAttributeButton(button, attribute);
		}   			
	
		button=(Button)view.findViewById(R.id.user_playlist_attribute_button_6);
		button.setVisibility(View.INVISIBLE);
		if(len>=6){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(5);
			bindAttributeButton(button, attribute);
		}	
		return view;
	}
	
	/**
	 * Clears the selected state first, then sets it from membership in selectedAttributes; the tag
	 * is what onClick uses to tell attribute buttons apart from the confirm button.
	 */
	private void bindAttributeButton(Button button,Attribute attribute){
		button.setText(attribute.getAttribute_name());
		button.setTextSize(textSize);
		button.setTag(attribute);
		button.setOnClickListener(this);
		button.setSelected(false);
		if(selectedAttributes!=null&&selectedAttributes.contains(attribute)){
			button.setSelected(true);
		}
	}
	
	/**
	 * Inflates one unattached row of four buttons, which the caller adds to attributeContainer; as
	 * with the header, the list must be non-empty and unused slots stay invisible.
	 */
	private View createAttributeRow(LayoutInflater inflater,ArrayList<Attribute> attributes){
		View view=inflater.inflate(R.layout.fragment_edit_playlist_type_row_btn,attributeContainer,false);
		int len=attributes.size();
		Button button=null;		
		Attribute attribute=attributes.get(0);
		button=(Button)view.findViewById(R.id.user_playlist_attribute_row_button_1);
		bindAttributeButton(button, attribute);
		
		button=(Button)view.findViewById(R.id.user_playlist_attribute_row_button_2);
		button.setVisibility(View.INVISIBLE);
		if(len>=2){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(1);
			bindAttributeButton(button, attribute);
		}
		
		button=(Button)view.findViewById(R.id.user_playlist_attribute_row_button_3);
		button.setVisibility(View.INVISIBLE);
		if(len>=3){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(2);
			bindAttributeButton(button, attribute);
		}
		
		button=(Button)view.findViewById(R.id.user_playlist_attribute_row_button_4);
		button.setVisibility(View.INVISIBLE);
		if(len>=4){
			button.setVisibility(View.VISIBLE);
			attribute=attributes.get(3);
			bindAttributeButton(button, attribute);
		}			
		return view;
	}	
	
	private Button confirmButton;
	
	
	@Override
	protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		attributeContainer=(LinearLayout)rootView.findViewById(R.id.attribute_button_container);
		confirmButton=(Button)rootView.findViewById(R.id.confirm_button);
		confirmButton.setText(getString(R.string.follow_this));
		confirmButton.setOnClickListener(this);		
		// A null argument list becomes an empty list, so onClick can add to it and check its size
		// directly.
		selectedAttributes = getArguments().getParcelableArrayList("attrs");
        if(selectedAttributes ==null){
        	selectedAttributes=new ArrayList<Attribute>();
        }			

        // Uses the same cache key as EditPlayListFragment, so a catalogue fetched on that screen
        // is reused here.
        UserPlaylistAttributeApi.Result result=(UserPlaylistAttributeApi.Result)ApiCacheContract.getCache(getActivity(),"Api_Cache_Playlist_Type",
              "Api_Cache_Playlist_Type",new TypeToken<UserPlaylistAttributeApi.Result>(){}.getType());
        if(result!=null){
      	  	hideContentLayout();
      	  	showAttributeGroups(result); 
      	}else{
        UserPlaylistAttributeApi api = new UserPlaylistAttributeApi(this.getActivity()){

           @Override
           public void onDuplicateLogin(Context context) {
         	  DuplicateLoginExceptionHandlerActivity.switchUi(context);
           }

           @Override
           public void onResult(UserPlaylistAttributeApi.Result result,ApiResponse apiResponse) {
         	  if(!isFragmentAlive()) return;
         	  hideContentLayout(); 
         	  Log.e(TAG, "userplaylist size:"+result.getAttributeList().size());
         	  // Caches the fetched catalogue before drawing it, so later openings of either screen
         	  // take the cached path.
         	  ApiCacheContract.putCache(getActivity(),"Api_Cache_Playlist_Type","Api_Cache_Playlist_Type",result,
     				  new TypeToken<UserPlaylistAttributeApi.Result>(){}.getType());
               showAttributeGroups(result); 
            }
          };
          api.execute();
         }    
	}
	
	/**
	 * For each group, adds a header view with its title and icon, then spreads the attributes:
	 * indices 0 to 5 go to the header's own six buttons and later ones to extra rows of four. For
	 * example, a group of 13 fills the header with 6, adds one full row of 4 and ends with a row
	 * showing 3 buttons. A divider follows every group except the last.
	 */
	public void showAttributeGroups(UserPlaylistAttributeApi.Result result){
        ArrayList<AttributeGroup> groups=result.getAttributeList();
    	int size=groups.size();
    	int count=0;
		for (Parcelable p : result.getAttributeList()) {			
	    	LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	AttributeGroup attribute=(AttributeGroup)p;
	    	View view=inflater.inflate(R.layout.list_edit_playlist_item,attributeContainer,false);
	    	TextView titleText=(TextView)view.findViewById(R.id.attribute_title_text);
	    	titleText.setText(attribute.getAttribute_group_name());
	    	ImageView imageView=(ImageView)view.findViewById(R.id.photo_image);
	    	ImageUtility.loadUrlCentered(getActivity(),attribute.getAttribute_group_icon(), imageView, R.drawable.bg_default_image, R.drawable.bg_default_image);
	    	Log.e(TAG, "group.getAttribute_group_name:"+attribute.getAttribute_group_name()+
	    			"\ngroup.getAttribute_group_icon:"+ attribute.getAttribute_group_icon());
	    	int index=0;
	    	ArrayList<Attribute> lastRowAttributes=new ArrayList<Attribute>();
	    	ArrayList<Attribute> restRowAttributes=new ArrayList<Attribute>();
	    	attributeContainer.addView(view);	    	
	    	for (Parcelable p2 : attribute.getAttributeList()) {
	    		Attribute attribute2=(Attribute)p2;
		    	try {
					// Each attribute is cloned, so button tags are separate objects from the
					// cached result; if cloning fails, the original is used.
					attribute2 = (Attribute)attribute2.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}		    	
		    	Log.e(TAG, "attribute.getAttribute_name:"+attribute2.getAttribute_name());
		    	if(index<6){
		    		lastRowAttributes.add(attribute2);
		    		// The list never exceeds six here, so the modulo test fires only when the
		    		// sixth attribute arrives, filling the header at once.
		    		if(lastRowAttributes.size()>0 && lastRowAttributes.size()%6==0){
		    			view=fillAttributeButtons(view,(ArrayList<Attribute>)lastRowAttributes.clone());
		    			lastRowAttributes.clear();
		    		}
		    	}else{
		    		restRowAttributes.add(attribute2);
		    		// A row is emitted as soon as four extra attributes have been gathered; the
		    		// copy is built before the list is cleared for the next row.
		    		if(restRowAttributes.size()>0&&restRowAttributes.size()%4==0){
		    			view=createAttributeRow(inflater,(ArrayList<Attribute>)restRowAttributes.clone());
		    			attributeContainer.addView(view);	
		    			restRowAttributes.clear();
		    		}
		    	}
		    	index++;
	    	}
		    // After the loop, this flushes a header that received fewer than six attributes and
		    // then a last partial row.
		    if(lastRowAttributes.size()>0){
			view=fillAttributeButtons(view,(ArrayList<Attribute>)lastRowAttributes.clone());
			lastRowAttributes.clear();
		    }
		
		    if(restRowAttributes.size()>0){
			view=createAttributeRow(inflater,(ArrayList<Attribute>)restRowAttributes.clone());
			attributeContainer.addView(view);
			restRowAttributes.clear();
		    }
	    	// count is the group's position, so the divider is skipped only after the final group.
	    	if(count<size-1){
	    		view=inflater.inflate(R.layout.list_attribute_category_divider_line,attributeContainer,false);
	    		attributeContainer.addView(view);
	    	}
	    	count++;
		}  
		
	}  
	   
	@Override
	protected void updateFragmentView(Bundle savedInstanceState) {
		this.setTitleById(-1);
		this.setActionBarState(true,false);
	}
	
	@Override
	public void onClick(View v) {
	    // Only attribute buttons carry an Attribute tag, so this test separates them from the
	    // confirm button.
	    if(v.getTag() instanceof Attribute){
	    	Button button=(Button)v;
	    	Attribute attribute=(Attribute)v.getTag();
	    	 Log.e(TAG, "attr.groupname:"+attribute.getAttribute_group_name()+
	    			"\nattr.id:"+ attribute.getAttribute_id()+
	    			"\nattr.name:"+attribute.getAttribute_name());	    	
	    	// Deselecting is always allowed; a tap that would add a fourth attribute only shows
	    	// the limit dialog and leaves both the button and the list unchanged.
	    	if(button.isSelected()){
	    		button.setSelected(false);
	    		selectedAttributes.remove(attribute);
	    	}else if(selectedAttributes.size()>=3){
	    		MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.user_playlist_attribute_count_limit_tip),null);
	    	}else{
	    		button.setSelected(true);
	    		selectedAttributes.add(attribute);
	    	}	    	
	    }else{
	    	switch(v.getId()){
	    	case R.id.confirm_button:
	    			// Hands the list back under ARG_PLAYLIST_TYPES, the key that
	    			// EditPlayListFragment.restoreAttributes reads; resultListener is called
	    			// without a null check, so it must be set before confirm is tapped.
	    			Bundle data=JumpArgs.buildArgs(4003,4002);
	    			data.putParcelableArrayList("ARG_PLAYLIST_TYPES", selectedAttributes);
	    			resultListener.onResult(data);
	    			break;
	    	}
	    }
	}

}
