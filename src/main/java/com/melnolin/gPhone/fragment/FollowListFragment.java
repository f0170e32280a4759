/*
 * Shows the users followed by a given user as an endlessly scrolling list, fetched page by page
 * through a loader. updateFragmentView starts page 1 when the list is empty, and
 * onScrolledToBottom asks for the page after the one the adapter has recorded. onLoadFinished
 * creates the adapter from the first page and appends later pages. The scroll listener and the
 * loader callbacks share isLoading and the footer spinner, so only one page request runs at a
 * time. Tapping a row opens that user's profile or toggles following through a separate API call.
 */
package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.FollowFansRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.restloader.MelnolinParseTagLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.restapi.MelnolinParseTagApi;

import app.screens.TrackerLabels;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowListFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener {
    private static final String TAG = FollowListFragment.class.getSimpleName();

    private FollowFansRVLAdapter adapter = null;
    private String userUid = null;
    private View footerView = null;
    /**
     * Starts true so that scroll events arriving before the first page are ignored; only
     * hideFooter clears it.
     */
    private boolean isLoading = true;
    /**
     * Page most recently requested; it is copied into the adapter's start offset when that page's
     * items are added.
     */
    private int currentPage = 1;


    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {

        @Override
        public void onLoadFinished( Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse data ) {
            Log.e( TAG,"onLoadFinished" );
            // This early return leaves isLoading and the footer as they are.
            if ( !isFragmentAlive() ) return;

            if ( data == null ) {
                hideFooter();
                return;
            }

            if ( data.getCode() != 200 ) {
                hideFooter();
                return;
            }

            // An empty page adds nothing, but the content is still shown and loading ends.
            ArrayList list = data.getObjectKeyValueArrayList();
            int size = list.size();
            if ( size > 0 ) {
                if ( adapter == null ) {
                    adapter = new FollowFansRVLAdapter( getActivity(), list );
                    adapter.setOnClickListener( clickFollowListener );

                    setAdapter( adapter );
                    adapter.setFooter( new FooterRecyclerViewHolder( footerView ) );

                    adapter.setStartOffset( currentPage );
                } else {
                    Log.e( TAG,"RequestPage\t\t: " + currentPage );
                    Log.e( TAG,"CurrentPage()\t: " + adapter.getStartOffset() );
                    // Items are added only when the requested page differs from the one the
                    // adapter last recorded, so a response for the same page delivered again is
                    // not appended twice.
                    if ( currentPage != adapter.getStartOffset() ) {
                        adapter.addItems( list );

                        adapter.setStartOffset( currentPage );
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            showContent( true );
            hideFooter();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader( int id, Bundle args ) {
            return new MelnolinParseTagLoader( getActivity(), args );
        }

        @Override
        public void onLoaderReset( Loader<MelnolinRESTLoaderResponse> loader ) {
        }
    };

    /**
     * Builds the loader arguments: the auth query joined with the viewed user and the page number,
     * plus the tags the parse loader reads from the response.
     */
    public static Bundle buildListArgs( String uid, String page ) {
        HashMap<String, String> tagParse = new HashMap<String, String>();
        tagParse.put( "current_page", "current_page" );
        tagParse.put( "total_page", "total_page" );

        HashMap<String, String> tagParse_KeyValue = new HashMap<String, String>();
        tagParse_KeyValue.put( "user_item", "user_item" );

        String params = AccountManager2.getInstance().buildAuthQuery()
            + String.format( "viewuserid=%s&page=%s",uid,page );

        Bundle args = new Bundle();
        args.putString( "ARG_API_TAG", "user_followlist" );
        args.putString( "ARG_API_PARAM", params );
        args.putString( "ARG_PARSE_TAG_Object_Class", "null" );
        args.putSerializable( "ARG_PARSE_TAG_Text",tagParse );
        args.putSerializable( "ARG_PARSE_TAG_Object_keyValue",tagParse_KeyValue );

        return args;
    }

    /**
     * Result bundle handed to resultListener to open a user's profile; it carries that user's id
     * and name.
     */
    public static Bundle buildProfileArgs( String uid, String name ) {
        Bundle args = new Bundle();

        args.putInt( "TO_FRAGMENT_ID", 2003 );
        args.putInt( "FROM_FRAGMENT_ID", 2004 );
        args.putString( "USER_UID", uid );
        args.putString( "USER_NAME",name );
        args.putBoolean( "ARG_BOOLEAN_HAPPEN_RECURSION", true );

        return args;
    }


    @Override
    public void onScrolledToBottom() {
        Log.e( TAG,"onScrolledToBottom isLoading: " + isLoading );
        if( isLoading ) {
            Log.e( TAG,"onScrolledToBottom still loading" );
            return;
        }

        // The next page number comes from the adapter rather than currentPage, and the footer
        // spinner stays visible until hideFooter runs in onLoadFinished.
        if ( !isLoading && hasMoreData() ) {
            Log.e( TAG,"onScrolledToBottom has more data" );
            footerView.setVisibility( View.VISIBLE );
            isLoading = true;

            currentPage = adapter.getStartOffset() + 1;
            Bundle bundle = buildListArgs( userUid,String.valueOf( currentPage ) );
            startListLoader( bundle );
        }
    }

    @Override
    public void onScrolledUp() {
    }

    @Override
    public void onScrolledDown() {
    }

    @Override
    public void onScrolledToTop() {
    }

    /**
     * More pages are requested only while the adapter holds fewer than 1000 items and its start
     * and end offsets differ.
     */
    public boolean hasMoreData() {
        return adapter.getDataCount() < 1000
            && adapter.getStartOffset() != adapter.getEndOffset();
    }

    /**
     * Acts only while a load is in progress, so repeated calls do nothing.
     */
    public void hideFooter() {
        if( isLoading ) {
            footerView.setVisibility( View.INVISIBLE );
            isLoading = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_list;
    }

    @Override
    protected void initFragmentView( ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.initFragmentView( rootView, inflater, container, savedInstanceState );


        Bundle args = getArguments();
        userUid = args.getString( "USER_UID" );

        RecyclerViewUtility.setupLinearLayoutNoFooterDivider( getActivity(), getRecyclerView() );

        LayoutInflater mInflater = LayoutInflater.from( getActivity() );
        // The footer is inflated once here and attached to the adapter when the adapter is
        // created.
        footerView = mInflater.inflate( R.layout.endless_progress_bar_main,getRecyclerView(), false );

        setEndlessScrollListener( this );

        setTitle( getString( R.string.Follow_Title ) );
    }

    @Override
    protected void updateFragmentView( Bundle arguments ) {
        Log.e( TAG,"updateFragmentView" );

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.personalFileFollowing);

        // Page 1 is loaded only when there is no adapter or it holds no data, so returning to this
        // fragment keeps the list already fetched.
        boolean needLoading = getRecyclerView().getAdapter() == null
            || ( (RecyclerViewBaseAdapter) getRecyclerView().getAdapter() ).getDataCount() == 0;

        if ( needLoading ) {
            Bundle loaderParam = buildListArgs( userUid,"1" );

            showContent( false );
            startListLoader( loaderParam );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e( TAG,"onDestroy" );

        // Loader id 12 must match the id used in startListLoader.
        LoaderManager.getInstance(this ).destroyLoader( 12 );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e( TAG,"onDestroyView" );
    }

    private void startListLoader( Bundle args ) {
        // restartLoader drops any earlier request on id 12 and starts a new one with the new page
        // arguments.
        LoaderManager.getInstance(this).restartLoader( 12, args, loaderCallbacks );
    }

    private void setAttention( final int position, boolean hasFollowed,String userUid ) {
        // Members without a pay type get an error dialog and no request is sent.
        if ( AccountManager2.getInstance().hasNoPayTypeId() ) {
            MelnolinAlert errorMsgAlertDialog = new MelnolinAlert();
            errorMsgAlertDialog.createDialogForCode( getActivity(),9112 ).show();
            return;
        }

        // Sends "0" to unfollow when the button shows the user as followed, and "1" to follow
        // otherwise. The row changes only when the response status is "0".
        final String attention = hasFollowed? "0" : "1";
        String query = AccountManager2.getInstance().buildAuthQuery() +
            "attention="+ attention+"&viewuserid="+userUid;

        new MelnolinParseTagApi( getActivity(),
            "set_attention",(HashMap<String, String>) null,(HashMap<String, String>) null )
            {
                @Override
                public void onParsed( Result<? extends Parcelable> result, ApiResponse response ) {
                    if ( !isFragmentAlive() ) return;

                    if ( result != null && "0".equals( result.status ) ) {
                        adapter.updateFollowState(position, attention);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDuplicateLogin( Context context ) {
                    DuplicateLoginExceptionHandlerActivity.switchUi( context );
                }

                @Override
                public String getTaskName() {
                    return "onClickFollowBtn";
                }
            }.requestUrl( query );
    }

    FollowClickListener clickFollowListener = new FollowClickListener();

    /**
     * Each clickable view carries its row position as its tag. The header opens the profile, and
     * the action button toggles following, using its selected state as the current follow state.
     */
    class FollowClickListener implements View.OnClickListener {

        @Override
        public void onClick( View vw ){
            int position = (int)vw.getTag();
            HashMap<String,String> map = (HashMap<String,String>)adapter.getItem( position );

            switch ( vw.getId() ) {
                case R.id.layout_follow_fans_header_add:
                    Bundle args = buildProfileArgs( map.get( "user_uid" ), map.get( "user_name" ) );

                    resultListener.onResult( args );

                    break;
                case R.id.btn_follow_fans_action:
                    setAttention( position, vw.isSelected(), map.get( "user_uid" ) );
                    break;
                default: break;
            }
        }
    }
}
