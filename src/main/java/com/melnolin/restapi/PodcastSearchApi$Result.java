/*
 * Parcelable holder for a podcast search answer: status, reason, a PodcastSearch, and the current
 * and total page numbers as ints.
 */
package com.melnolin.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.model.PodcastSearch;

public class PodcastSearchApi$Result implements Parcelable
{
    public static final Parcelable.Creator<PodcastSearchApi$Result> CREATOR = new Parcelable.Creator<PodcastSearchApi$Result>()
    {
        public PodcastSearchApi$Result createFromParcel(Parcel parcel)
        {
            return new PodcastSearchApi$Result(parcel);
        }

        public PodcastSearchApi$Result[] newArray(int i)
        {
            return new PodcastSearchApi$Result[i];
        }
    };
    public String status;
    public String reason;
    public PodcastSearch mPodcastSearch;
    /**
     * Page fields stay 0 when a Result is built with the no-argument constructor and never set.
     */
    public int current_page;
    public int total_page;

    public PodcastSearchApi$Result()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes status, reason, mPodcastSearch, current_page and total_page in this order, and the
     * parcel constructor reads them back in the same order.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(status);
        parcel.writeString(reason);
        parcel.writeParcelable(mPodcastSearch, i);
        parcel.writeInt(current_page);
        parcel.writeInt(total_page);
    }

    protected PodcastSearchApi$Result(Parcel parcel)
    {
        status = parcel.readString();
        reason = parcel.readString();
        // Uses the PodcastSearch class loader for the nested object. Reordering these reads
        // without changing writeToParcel would shift every later field; for example, total_page
        // would be read into current_page.
        mPodcastSearch = (PodcastSearch)parcel.readParcelable(PodcastSearch.class.getClassLoader());
        current_page = parcel.readInt();
        total_page = parcel.readInt();
    }

}
