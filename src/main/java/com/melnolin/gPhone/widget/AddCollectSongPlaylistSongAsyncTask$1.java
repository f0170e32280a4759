/*
 * Result callback for a song-list API call. A response error shows a toast. A successful result
 * passes the server timestamp and the prepared songSection to AddPlaylistSong.applyPlaylistResult,
 * and the same toast text appears if that returns false. A duplicate-login notice switches the UI
 * through DuplicateLoginExceptionHandlerActivity. The context and songSection fields are not
 * assigned here and must be set before a result arrives.
 */
package com.melnolin.gPhone.widget;

import android.content.Context;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.SongSection;
import com.melnolin.restapi.SetSongListApi;

class AddCollectSongPlaylistSongAsyncTask$1 extends SetSongListApi
{

    Context context;
    SongSection songSection;

    @Override
    public void onApiResult(Result result, ApiResponse apiresponse)
    {
        if (apiresponse.getError() != null)
        {
            AddPlaylistSong.showToast(context, "\u6B4C\u66F2\u52A0\u5165\u5931\u6557");
            return;
        }
        // An unsuccessful result without a response error returns silently, with no toast.
        if (!result.isSuccess)
        {
            return;
        } else
        {
            if (!AddPlaylistSong.applyPlaylistResult(context, result.timestamp, songSection))
            {
                AddPlaylistSong.showToast(context, "\u6B4C\u66F2\u52A0\u5165\u5931\u6557");
            }
            return;
        }
    }

    @Override
    public void onDuplicateLogin(Context context1)
    {
        DuplicateLoginExceptionHandlerActivity.switchUi(context1);
    }

    protected AddCollectSongPlaylistSongAsyncTask$1()
    {
        super(null, null);
    }
}
