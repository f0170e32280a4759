/*
 * Renames one of the user's playlists through a dialog. A tap passes only with a live fragment, no
 * rapid click, a MenuDrawerActivity host and a UserPlaylist tag, and a playlist with follower
 * count 4 only gets a toast. Otherwise an AlertDialog opens with an EditText prefilled with the
 * current title. Confirming sends the new title through SetPlayListApi and shows a loading dialog
 * stored on the fragment. The API callback hides that loading dialog and, on success, writes the
 * title and the returned timestamp into the local playlist row.
 */
package com.melnolin.gPhone.listener;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.fragment.UpdatePlaylistFragment;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.restapi.SetPlayListApi;
import dialog.DialogHelper;

public class UpdatePlaylistClickListener implements View.OnClickListener {
    private static final String TAG = UpdatePlaylistClickListener.class.getSimpleName();

    private UpdatePlaylistFragment fragment;

    public UpdatePlaylistClickListener(UpdatePlaylistFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment == null || !fragment.isFragmentAlive()) return;
        if (ActionGate.isRapidClick()) return;
        if (!MenuDrawerActivity.isMenuDrawerActivity(fragment.getActivity())) return;

        Object obj = v.getTag();

        if (!(obj instanceof UserPlaylist)) return;
        final UserPlaylist playlist = (UserPlaylist) obj;

        // A count of exactly 4 refuses the rename; every other count, including 0, opens the
        // dialog.
        if (playlist.getFollowerCount() == 4) {
            Toast.makeText(fragment.getActivity(), "追蹤歌單不可更名", Toast.LENGTH_SHORT).show();
        } else {
            View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layout_update_playlist, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(R.string.title_rename_playlist);
            builder.setView(dialogView);
            // The field starts with the current title, so confirming without edits resends the
            // same name.
            final EditText editNewTitle = (EditText) dialogView.findViewById(R.id.edit_playlist_title);
            editNewTitle.setText(playlist.getTitle());

            builder.setPositiveButton(R.string.confirmed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each confirmation creates its own request object, whose callbacks use the
                    // playlist and the fragment.
                    SetPlayListApi setPlayListApi = new SetPlayListApi(fragment.getActivity(), "SetPlayListCollection") {
                        @Override
                        public void onResult(Result result, ApiResponse response) {
                            // The fragment may no longer be alive when the response arrives, so
                            // the callback checks it again before touching the UI.
                            if (fragment == null || !fragment.isFragmentAlive()) return;
                            // A response error and a result whose isSuccess is false end the same
                            // way: the loading dialog is hidden and a failure toast is shown.
                            if (response.getError() != null) {
                                fragment.dialog = DialogHelper.toggleLoading(fragment.getActivity(), fragment.dialog, false);
                                Toast.makeText(fragment.getActivity(), "歌單更名失敗", Toast.LENGTH_SHORT).show();
                            } else {
                                if (result.isSuccess) {
                                    // The row URI is the playlist content URI with the playlist id
                                    // appended. The playlist already holds the new title, which
                                    // was set before the request.
                                    Uri uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, playlist.getPlaylistId());
                                    ContentValues values = new ContentValues();
                                    values.put("title", playlist.getTitle());
                                    values.put("ts", result.timestamp);
                                    fragment.getActivity().getContentResolver().update(uri, values, null, null);
                                    fragment.dialog = DialogHelper.toggleLoading(fragment.getActivity(), fragment.dialog, false);
                                } else {
                                    fragment.dialog = DialogHelper.toggleLoading(fragment.getActivity(), fragment.dialog, false);
                                    Toast.makeText(fragment.getActivity(), "歌單更名失敗", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onDuplicateLogin(Context context) {
                            DuplicateLoginExceptionHandlerActivity.switchUi(context);
                        }

                    };
                    // The new title is written into the playlist before sending, so both the
                    // request and the later database update use it.
                    playlist.setTitle(editNewTitle.getText().toString());
                    setPlayListApi.setPlaylist(playlist, 3);
                    // The loading dialog is stored back on the fragment so the callback can hide
                    // the same instance.
                    fragment.dialog = DialogHelper.toggleLoading(fragment.getActivity(), fragment.dialog, true);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            MelnolinAlert melnolinAlert = new MelnolinAlert();
            // MelnolinAlert builds the dialog from the builder while watching the title field.
            AlertDialog alertDialog = melnolinAlert.watchTextForDialog(builder, editNewTitle);
            alertDialog.show();
        }
    }

}
