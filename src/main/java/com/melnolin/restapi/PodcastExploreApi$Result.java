/*
 * Parcelable holder for a podcast explore answer: status and reason strings plus one
 * PodcastExplore. All three are written and read in the same order, so a parcel round trip
 * restores them.
 */
package com.melnolin.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.model.PodcastExplore;

public class PodcastExploreApi$Result implements Parcelable
{
    public static final Parcelable.Creator<PodcastExploreApi$Result> CREATOR = new Parcelable.Creator<PodcastExploreApi$Result>()
    {
        public PodcastExploreApi$Result createFromParcel(Parcel parcel)
        {
            return new PodcastExploreApi$Result(parcel);
        }

        public PodcastExploreApi$Result[] newArray(int i)
        {
            return new PodcastExploreApi$Result[i];
        }
    };
    public String status;
    public String reason;
    public PodcastExplore mPodcastExplore;

    public PodcastExploreApi$Result()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(status);
        parcel.writeString(reason);
        // flags are passed through to the nested object. A null mPodcastExplore is written as null
        // and read back as null.
        parcel.writeParcelable(mPodcastExplore, i);
    }

    protected PodcastExploreApi$Result(Parcel parcel)
    {
        status = parcel.readString();
        reason = parcel.readString();
        // Uses the PodcastExplore class loader so the nested object can be rebuilt. The three
        // reads must stay in the order they were written.
        mPodcastExplore = (PodcastExplore)parcel.readParcelable(PodcastExplore.class.getClassLoader());
    }

}
