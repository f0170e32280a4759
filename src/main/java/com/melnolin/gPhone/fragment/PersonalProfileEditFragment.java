/*
 * Lets the user edit their nickname, description and avatar, then saves the changes through three
 * server requests. The avatar comes from the camera or the gallery. The image is copied into a
 * fixed file in the app's temp folder and, when some app can handle it, passed through a square
 * crop. The resulting file URI is kept in newImageUri, and the save button decodes and uploads it.
 * The three success callbacks each set a flag and call goBackIfUpdated, which leaves the screen
 * only once all three flags are true. The cameraFile and cropFile fields carry state from a launch
 * to its result callback.
 */
package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import app.screens.TrackerLabels;

import com.tordenia.ui.View.CircularImageView;
import com.tordenia.utility.AesCipher;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.ImageUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.restapi.MelnolinParseTagApi;
import com.melnolin.utility.MelnolinFileUtility;
import bitmap.BitmapDecoder;
import bitmap.BitmapResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import streams.StreamCopier;

public class PersonalProfileEditFragment extends MelnolinFragment {
    private static final String TAG = PersonalProfileEditFragment.class.getSimpleName();

    private CircularImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private EditText nicknameEdit;
    private EditText descEdit;
    private Button saveButton;
    private ImageButton backButton;

    /**
     * File URI of the chosen avatar, set by setAvatarFile; null means no new picture, and save
     * then skips the upload.
     */
    private Uri newImageUri;
    /**
     * Target file handed to the camera app; the camera result callback reads it back once the
     * capture returns.
     */
    private File cameraFile;
    /**
     * Target file handed to the crop app; the crop result callback shows it as the avatar.
     */
    private File cropFile;

    /**
     * Used both as the bound when decoding the avatar for upload and as the crop output size, so
     * the crop returns 640 by 640 pixels.
     */
    private int outputWidth = 640;
    private int outputHeight = 640;

    /**
     * goBackIfUpdated needs all three flags set. descUpdated starts true and is cleared when the
     * description request is sent, so the picture, nickname and description results decide when
     * the screen leaves.
     */
    private boolean picUpdated = false;
    private boolean nicknameUpdated = false;
    boolean descUpdated = true;

    /**
     * These launchers are registered in initFragmentView; registerForActivityResult must be called
     * before the fragment reaches the STARTED state.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = null;
    private ActivityResultLauncher<Intent> cropLauncher = null;
    private ActivityResultLauncher<Intent> pickLauncher = null;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_personal_profile_edit;
    }

    @Override
    protected void initFragmentView(ViewGroup view, LayoutInflater i, ViewGroup c, Bundle b) {
        avatarView = (CircularImageView)view.findViewById(R.id.avatar_view);
        nameView = (TextView)view.findViewById(R.id.text_name);
        descView = (TextView)view.findViewById(R.id.text_description);
        nicknameEdit = (EditText)view.findViewById(R.id.edit_nickname);
        descEdit = (EditText)view.findViewById(R.id.edit_description);
        saveButton = (Button)view.findViewById(R.id.btn_save);
        backButton = (ImageButton)view.findViewById(R.id.top_back_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lengths count Java chars, so a 13-character nickname or a 25-character
                // description shows the matching message and sends nothing.
                if (nicknameEdit.getText().toString().length() > 12) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.msg_nick_name_length), null);
                } else if (descEdit.getText().toString().length() > 24) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.msg_user_desc_length), null);
                } else {
                    //edit image
                    if (newImageUri != null) {
                        // The map asks the parser to read the server's user_pic_url tag into
                        // result.xmlTagReadText, which the success branch stores in the account.
                        MelnolinParseTagApi api = new MelnolinParseTagApi(getActivity(), "set_pic", new HashMap<String, String>() {
                            {
                                put("user_pic_url", "user_pic_url");
                            }
                        }, null) {
                            @Override
                            public void onParsed(Result<? extends Parcelable> result, ApiResponse response) {
                                // The response may arrive after the user has left; touching the
                                // view or activity then is skipped.
                                if(!isFragmentAlive()){return;}

                                if (result == null)
                                    return;
                                if ("0".equals(result.status)) {
                                    picUpdated = true;
                                    String user_pic_url = result.xmlTagReadText.get("user_pic_url");
                                    AccountManager2.getInstance().setUserPicUrl(user_pic_url);
                                    AccountManager2.getInstance().saveAccount(getActivity());
                                    goBackIfUpdated();
                                } else
                                    MelnolinAlert.showConfirmDialog(getActivity(), result.reason, null);
                            }

                            @Override
                            public void onDuplicateLogin(Context context) {
                                DuplicateLoginExceptionHandlerActivity.switchUi(context);
                            }

                            @Override
                            public String getTaskName() {
                                return "saveBtn";
                            }
                        };

                        // Decoding happens on save, not on pick; if it yields null, the method
                        // returns here, so neither the nickname nor the description request is
                        // sent.
                        byte[] imageBytes = convertImageToBytes(newImageUri);
                        if(imageBytes == null)
                            return;
                        String uploadImageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                        uploadImageString = AesCipher.toUrlSafe(uploadImageString);
                        String requestString = AccountManager2.getInstance().buildAuthQuery();
                        // The auth query is expected to end ready for more parameters, so type=0
                        // is appended directly; the image goes separately through setImageParam.
                        api.setImageParam(uploadImageString).requestUrl(requestString + "type=0");
                    } else {
                        // With no new picture the picture step counts as done at once, so only the
                        // nickname and description results decide when to leave.
                        picUpdated = true;
                    }

                    // Both requests start right after the upload without waiting, so the three
                    // responses can come back in any order; each one calls goBackIfUpdated.
                    updateNickname();
                    updateUserDesc();
                }
            }
        });

        // Registered here once per view setup; the dialog and the result callbacks use these
        // fields later.
        registerCameraLauncher();
        registerCropLauncher();
        registerPickLauncher();
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setTitleById(-1);
        setActionBarState(true, false);

        // Expects non-null arguments holding the current name, description and picture URL; the
        // same values fill both the read-only texts and the edit boxes.
        Bundle args = getArguments();
        String userName = args.getString("USER_NAME");
        String userDesc = args.getString("ARG_USER_DESC");
        String picUrl = args.getString("ARG_USER_PIC_URL");

        nameView.setText(userName);
        descView.setText(userDesc);
        nicknameEdit.setText(userName);
        descEdit.setText(userDesc);

        // The default thumbnail serves both while loading and on failure.
        ImageUtility.loadUrlCentered(getActivity(), picUrl, avatarView, R.drawable.ic_user_thumb_default, R.drawable.ic_user_thumb_default);

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.personalFileEdit);
    }

    // Leaves the edit page once picture, nickname and description are all saved
    final void goBackIfUpdated() {
        if (!(picUpdated && nicknameUpdated && descUpdated)) {
            return;
        }

        // The result bundle goes to resultListener, which the parent supplies; its two codes are
        // passed through unchanged.
        Bundle args = JumpArgs.buildArgs(2006, 2003);
        resultListener.onResult(args);
    }

    /**
     * Convert image to byte array
     *
     * @return byte array
     */
    public byte[] convertImageToBytes(Uri imageUri) {
        byte[] decodedByte = null;
        try {
            // BitmapDecoder is asked for an image within 640 by 640; an unsuccessful result
            // returns null, and the caller then abandons the save.
            BitmapResult result = BitmapDecoder.decode(getActivity(), imageUri, outputWidth, outputHeight);
            if(!result.isSuccess()){
                return decodedByte;
            }

            Bitmap bm = result.getBitmap();
            Log.e(TAG, "newImageUri: " + newImageUri.getPath());
            Log.e(TAG, "bitmap W/H: " + bm.getWidth() + "/" + bm.getHeight());
            //encode image into byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 keeps the most detail; the bytes are then Base64-encoded by the
            // caller.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            decodedByte = baos.toByteArray();
            baos.flush();
            baos.close();

        } catch (Exception e) {
            Log.e(TAG, "convertImageToByte Error");
            e.printStackTrace();
        }

        return decodedByte;
    }

    public void showImagePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The item index chooses the source: 0 opens the camera, 1 opens the gallery, and any
        // other index does nothing.
        builder.setItems(getResources().getStringArray(R.array.image_select_selector), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            final Intent captureCameraPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes into IMG_user.jpg in the temp folder, so each
                            // capture replaces the previous one.
                            cameraFile = createImageFile("user", "jpg");
                            Uri outputCameraUri = toContentUri(cameraFile);
                            captureCameraPic.putExtra(MediaStore.EXTRA_OUTPUT, outputCameraUri);
                            captureCameraPic.putExtra("return-data", false);
                            captureCameraPic.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Write access is granted to each app that can take the picture; the
                            // camera starts only when at least one app resolves, otherwise the tap
                            // does nothing.
                            List<ResolveInfo> resInfoList = grantUriToIntentApps(getActivity(), outputCameraUri, captureCameraPic);
                            if (resInfoList != null && resInfoList.size() > 0) {
                                cameraLauncher.launch(captureCameraPic);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            final Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media
                                    .EXTERNAL_CONTENT_URI);
                            // The chooser lets the user choose the gallery app; the picked content
                            // URI returns to the pick launcher callback.
                            pickLauncher.launch(Intent.createChooser(pickImage, "Select Picture"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Copies a picked content URI into IMG_user2.jpg in 8192-byte chunks. The crop step then gets
     * a URI for the app's own file rather than the gallery's. Returns null on any failure, after
     * closing whichever streams were opened.
     */
    private File copyUriToFile(Uri contentUri) {
        File newFile = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            newFile = createImageFile("user2", "jpg");

            Context context = getContext();
            in = context.getContentResolver().openInputStream(contentUri);
            out = new FileOutputStream(newFile);

            int bufSize = 8192;
            byte[] buf = new byte[bufSize];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();

            StreamCopier.closeQuietly(in);
            StreamCopier.closeQuietly(out);
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) StreamCopier.closeQuietly(in);
            if (out != null) StreamCopier.closeQuietly(out);
            return null;
        }

        return newFile;
    }

    /**
     * Starts a 1:1 crop of f that writes a 640 by 640 JPEG into IMG_user3.jpg. Returns true only
     * when a crop app was found and launched; on false the caller shows the uncropped file. Also
     * returns false when the fragment is no longer alive.
     */
    private boolean cropPicture(File f) {
        if(!isFragmentAlive())
            return false;

        Uri outputSrcUri = null;
        cropFile = createImageFile("user3", "jpg");
        int aspectX = 1, aspectY = 1;

        outputSrcUri = toContentUri(f);
        Uri cropDstUri = toContentUri(cropFile);
        Log.e(TAG, "cropPicture outputSrcUri: " + outputSrcUri.getPath() + ", getScheme: " + outputSrcUri.getScheme());
        Log.e(TAG, "cropPicture mCropImageFile : " + cropFile.getAbsolutePath());
        Log.e(TAG, "cropPicture cropDstUri : " + cropDstUri);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(outputSrcUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);
        cropIntent.putExtra("outputX", outputWidth);
        cropIntent.putExtra("outputY", outputHeight);
        cropIntent.putExtra("outputFormat", "jpg");
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropDstUri);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Permission is granted on the destination URI so the crop app can write its output; the
        // source URI relies on the read flag added to the intent.
        List<ResolveInfo> resInfoList = grantUriToIntentApps(getActivity(), cropDstUri, cropIntent);

        if (resInfoList != null && resInfoList.size() > 0) {
            cropLauncher.launch(cropIntent);
            return true;
        }

        return false;
    }

    /**
     * Gives a FileProvider content URI under the app's provider authority when
     * DeviceUtility.shouldUseFileProvider says so, otherwise a plain file URI. External apps then
     * get a URI form they can open.
     */
    private Uri toContentUri(File f) {
        Uri outputCameraUri = null;
        if (DeviceUtility.shouldUseFileProvider()) {
            outputCameraUri = FileProvider.getUriForFile(getActivity(), "com.melnolin.gPhone.fileprovider", f);
        } else {
            outputCameraUri = Uri.fromFile(f);
        }
        return outputCameraUri;
    }

    /**
     * Builds a path in the user-selected root under the temp folder name. For example, prefix
     * "user" and ext "jpg" give <root>/<temp dir>/IMG_user.jpg. A timestamp prefix is used only
     * when the prefix is empty. Returns null if the folder cannot be created or anything throws.
     */
    private File createImageFile(String prefix, String fileExt) {
        File dir = null;
        File imageFile = null;
        try {
            String sdcardDir = MelnolinFileUtility.getRootDirPathUserSelect(getActivity());
            String tmpDirPath = sdcardDir + File.separator + getString(R.string.temp_dir_name);

            dir = new File(tmpDirPath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }

            if (TextUtils.isEmpty(prefix)) {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
                prefix = timeStamp;
            }
            String filePath = dir.getPath() + File.separator + "IMG_" + prefix + "." + fileExt;
            imageFile = new File(filePath);
            // An old file with the same name is deleted, so a new capture, copy or crop never
            // finds stale content there.
            if (imageFile.exists()) {
                imageFile.delete();
                imageFile = new File(filePath);
            }
            Log.e(TAG, "filePath: " + filePath);

            return imageFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds every activity that answers the intent with MATCH_DEFAULT_ONLY and grants each package
     * read and write access to outputUri. Returns that list, or null if the lookup throws; callers
     * launch only when the list is non-empty.
     */
    private static List<ResolveInfo> grantUriToIntentApps(Context context,
                                                      Uri outputUri,
                                                      Intent intent) {
        List<ResolveInfo> resInfoList = null;
        try {
            resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                Log.e(TAG, "grantUriPermission: packageName: " + packageName);
                context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return resInfoList;
    }

    /**
     * Records the chosen file as newImageUri for the next save and previews it in the avatar.
     */
    private void setAvatarFile(File tmpFile){
        try{
            // Always a file URI, even when a content URI was used for the camera or crop, because
            // only this fragment reads it back when decoding.
            newImageUri = Uri.fromFile(tmpFile);
            // File names are fixed, so a new pick often has the same URI; for an ImageView,
            // setting a resource first clears the stored URI so setImageURI reloads instead of
            // ignoring an equal URI.
            avatarView.setImageResource(R.drawable.placeholder_avatar);
            avatarView.setImageURI(newImageUri);
            avatarView.invalidate();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends the edited nickname and, on status "0", saves it to the stored account before checking
     * whether all three saves are done.
     */
    private void updateNickname() {
        MelnolinParseTagApi api = new MelnolinParseTagApi(getActivity(), "set_nickname", (HashMap<String, String>) null, (HashMap<String, String>) null) {
            @Override
            public void onParsed(Result<? extends Parcelable> result, ApiResponse response) {
                // This check uses the activity's state, unlike the picture callback, which checks
                // the fragment.
                if (!isActivityAlive()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                if ("0".equals(result.status)) {
                    nicknameUpdated = true;
                    // The text is read from the edit box when the response arrives, not when the
                    // request was sent.
                    String newNickname = nicknameEdit.getText().toString();
                    Log.e(TAG, "Modify newNickname: " + newNickname);
                    AccountManager2.getInstance().setNickname1(newNickname);
                    AccountManager2.getInstance().saveAccount(getActivity());
                    goBackIfUpdated();
                } else if (!TextUtils.isEmpty(result.reason)) {
                    MelnolinAlert.showConfirmDialog(getActivity(), result.reason, null);
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

            @Override
            public String getTaskName() {
                return "updateNickname";
            }
        };
        String requestParams = "";
        try {
            // The nickname is URL-encoded as UTF-8 and followed by "&"; if building this throws,
            // the request is sent with an empty string.
            requestParams = AccountManager2.getInstance().buildAuthQuery() + "nickname=" + URLEncoder.encode(nicknameEdit.getText().toString(), "UTF-8") + "&";
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.requestUrl(requestParams);
    }

    /**
     * Sends the edited description; unlike the nickname, a success here only sets the flag and
     * does not update the stored account.
     */
    private void updateUserDesc() {
        // Cleared before sending so goBackIfUpdated cannot leave while this request is still
        // pending.
        descUpdated = false;
        MelnolinParseTagApi api = new MelnolinParseTagApi(getActivity(), "set_description", (HashMap<String, String>) null, (HashMap<String, String>) null) {
            @Override
            public void onParsed(Result<? extends Parcelable> result, ApiResponse request) {
                if (result != null && "0".equals(result.status)) {
                    descUpdated = true;
                    goBackIfUpdated();
                } else if (result != null) {
                    MelnolinAlert.showConfirmDialog(getActivity(), result.reason, null);
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

            @Override
            public String getTaskName() {
                return "updateUserDesc";
            }
        };
        String requestParams = "";
        try {
            requestParams = AccountManager2.getInstance().buildAuthQuery() + "description=" + URLEncoder.encode(descEdit.getText().toString(), "UTF-8") + "&";
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.requestUrl(requestParams);
    }

    private void registerCameraLauncher(){
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult resultActivity) {
                if(resultActivity == null)
                    return;

                try{
                    Log.e(TAG, "mARLCamera onActivityResult:" + resultActivity.getResultCode());
                    if(resultActivity.getResultCode() != Activity.RESULT_OK)
                        return;

                    // When a crop app takes the photo, the crop callback sets the avatar;
                    // otherwise the raw capture in cameraFile is used directly.
                    if(cropPicture(cameraFile))
                        return;

                    setAvatarFile(cameraFile);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    private void registerCropLauncher() {
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult resultActivity) {
                if(resultActivity == null)
                    return;

                try{
                    Log.e(TAG, "mARLCrop onActivityResult:" + resultActivity.getResultCode());
                    // A cancelled crop leaves the previous avatar and newImageUri unchanged.
                    if(resultActivity.getResultCode() != Activity.RESULT_OK)
                        return;

                    setAvatarFile(cropFile);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    private void registerPickLauncher() {
        pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult resultActivity) {
                try{
                    // A result without an Intent carries no picked URI and is ignored.
                    if(resultActivity == null || resultActivity.getData() == null)
                        return;

                    Log.e(TAG, "mARLPickImage onActivityResult:" + resultActivity.getResultCode());
                    if(resultActivity.getResultCode() != Activity.RESULT_OK)
                        return;

                    File f = null;
                    Uri contentUri = resultActivity.getData().getData();
                    // If the copy fails, f is null and the crop and preview calls below throw; the
                    // catch prints the error and the avatar stays as it was.
                    f = copyUriToFile(contentUri);
                    if(cropPicture(f)){ return; }

                    setAvatarFile(f);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
}
