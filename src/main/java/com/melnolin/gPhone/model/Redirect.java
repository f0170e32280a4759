/*
 * Carries a target activity class name, an action, intent flags and an extras Bundle through a
 * Parcel. It later turns them into an explicit Intent that starts that activity. writeToParcel and
 * the Parcel constructor must keep the same field order: class name, action, flags, extras.
 */
package com.melnolin.gPhone.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.gPhone.util.Log;

public class Redirect implements Parcelable
{
    public static final String ACTION_REDIRECT = "ACTION_REDIRECT";
    public static final String ARGS_REDERICT = "ARGS_REDERICT";
    public static final String TAG = "Redirect";

    private String mClassName;
    private String mAction;
    private int mFlags;
    private Bundle mExtras;

    public Redirect(String className, String action, int flags, Bundle extras)
    {
        mClassName = className;
        mAction = action;
        mFlags = flags;
        mExtras = extras;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1)
    {
        out.writeString(mClassName);
        out.writeString(mAction);
        out.writeInt(mFlags);

        out.writeParcelable(mExtras, arg1);
    }

    public Redirect(Parcel in)
    {
        mClassName = in.readString();
        mAction = in.readString();
        mFlags = in.readInt();
        // Bundle's class loader is given so the nested Bundle can be rebuilt from the Parcel.
        mExtras = in.readParcelable(Bundle.class.getClassLoader());
    }

    public static final Parcelable.Creator<Redirect> CREATOR
    = new Parcelable.Creator<Redirect>() {
        @Override
        public Redirect createFromParcel(Parcel in) {
            return new Redirect(in);
        }

        @Override
        public Redirect[] newArray(int size) {
            return new Redirect[size];
        }
    };

    public void send(Context context)
    {
        try
        {
            // The class is looked up by name only when sending. An unknown name is logged and no
            // activity is started.
            Class cls = Class.forName(mClassName);
            // Start the target activity with the stored action, flags and extras
            Intent intent = new Intent(context, cls);
            intent.setAction(mAction);
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(mFlags);
            intent.putExtras(mExtras);

            context.startActivity(intent);
        }
        catch (ClassNotFoundException e)
        {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }
}
