package bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.melnolin.gPhone.R;

/**
 * The bitmap a decode or allocation gave, or why there is none.
 */
public class BitmapResult {
    public static final int SUCCESS = 0;
    public static final int ERROR_OUT_OF_MEMORY = 1;
    public static final int ERROR_UNREADABLE = 2;

    private final Bitmap bitmap;
    private final int errorCode;

    public BitmapResult(Bitmap bitmap, int errorCode) {
        this.bitmap = bitmap;
        this.errorCode = bitmap == null && errorCode == SUCCESS ? ERROR_UNREADABLE : errorCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The message to show the user for an error code. */
    public static String getErrorMessage(Context context, int errorCode) {
        if (errorCode == ERROR_OUT_OF_MEMORY) {
            return context.getString(R.string.FeelingWall_OOM_Message);
        }
        return context.getString(R.string.FeelingWallPhotoUnable);
    }
}
