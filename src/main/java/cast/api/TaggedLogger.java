/*
 * Android logger bound to one tag: every message goes through formatMessage, which fills in
 * arguments and adds the optional prefix, before reaching android.util.Log. Only the debug methods
 * check isLoggable; error, info and warn always write.
 */
package cast.api;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Locale;

public class TaggedLogger
{

    @NonNull
    protected final String tag;
    /**
     * Recorded once because Log.isLoggable rejects tags over 23 characters on older Android
     * releases; such a tag is then never asked about and debug output depends on enabled alone.
     */
    private final boolean tagFitsLimit;
    private String prefix;
    private boolean enabled;

    public TaggedLogger(@NonNull String tag)
    {
        com.google.android.gms.common.internal.Preconditions.checkNotEmpty(tag, "The log tag cannot be null or empty.");
        this.tag = tag;
        this.tagFitsLimit = tag.length() <= 23;
        this.enabled = false;
    }


    public void debug(@NonNull String message, @NonNull Object... args)
    {
        if (!isLoggable())
        {
            return;
        }
        Log.d(this.tag, formatMessage(message, args));
    }

    public void debug(@NonNull Throwable throwable, @NonNull String message, @NonNull Object... args)
    {
        if (!isLoggable())
        {
            return;
        }
        Log.d(this.tag, formatMessage(message, args), throwable);
    }

    @NonNull
    protected final String formatMessage(@NonNull String message, @NonNull Object... args)
    {
        // Formatting runs only when args are given, so a message with a literal % and no args
        // passes through as is; with args, String.format uses Locale.ROOT and throws
        // IllegalFormatException on a pattern that doesn't fit them, e.g. "id=%d" with 7 gives
        // "id=7".
        if (args.length != 0)
        {
            message = String.format(Locale.ROOT, message, args);
        }
        // A null or empty prefix is skipped; otherwise it is put in front, e.g. prefix "[net] "
        // and "id=7" give "[net] id=7", and an empty message yields the prefix alone.
        if (!TextUtils.isEmpty(this.prefix))
        {
            String logPrefix = String.valueOf(this.prefix);
            message = String.valueOf(message);
            if (message.length() != 0)
            {
                message = logPrefix.concat(message);
            } else
            {
                message = new String(logPrefix);
            }
        }
        return message;
    }

    public void error(@NonNull String message, @NonNull Object... args)
    {
        Log.e(this.tag, formatMessage(message, args));
    }

    public void error(@NonNull Throwable throwable, @NonNull String message, @NonNull Object... args)
    {
        Log.e(this.tag, formatMessage(message, args), throwable);
    }

    public void info(@NonNull String message, @NonNull Object... args)
    {
        Log.i(this.tag, formatMessage(message, args));
    }

    public void warn(@NonNull String message, @NonNull Object... args)
    {
        Log.w(this.tag, formatMessage(message, args));
    }

    public void warn(@NonNull Throwable throwable, @NonNull String message, @NonNull Object... args)
    {
        Log.w(this.tag, formatMessage(message, args), throwable);
    }

    /**
     * Wraps a non-empty prefix in brackets plus a trailing space, e.g. "net" becomes "[net] ";
     * null or empty is stored as given, which turns prefixing off.
     */
    public final void setPrefix(@NonNull String prefix)
    {
        String str = prefix;
        if (!TextUtils.isEmpty(str))
        {
            str = String.format("[%s] ", new Object[]{str});
        }
        this.prefix = str;
    }

    public final boolean isLoggable()
    {
        // Level 3 is Log.DEBUG, matching the Log.d calls this guards.
        return (this.enabled) || ((this.tagFitsLimit) && (Log.isLoggable(this.tag, 3)));
    }
}
