/*
 * Holds an activity response as a Result that can travel through Android parcels. The Result
 * carries a status, a reason and a list of groups. writeToParcel and the private parcel
 * constructor must handle the fields in the same order: status, reason, then the group list.
 */
package com.melnolin.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.model.GroupParseData;

import java.util.ArrayList;

public class ActivityInfoApi {

    public static class Result implements Parcelable {

        public String status;
        public String reason;

        public ArrayList<GroupParseData> grouplist = new ArrayList<GroupParseData>();

        /**
         * describe the kinds of Parcelable objects.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Flatten this object in to a Parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the same order the private constructor reads them back, so
            // reordering either side shifts every value.
            dest.writeString(status);
            dest.writeString(reason);
            dest.writeSerializable(grouplist);
        }

        /**
         * Create from parcel
         */
        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        private Result(Parcel in) {
            status = in.readString();
            reason = in.readString();
            // The list comes back as one serialized object, so the whole list is rebuilt at once,
            // and the cast to the list type is unchecked.
            grouplist = (ArrayList<GroupParseData>) in.readSerializable();
        }

        public Result() {
        }
    }

    static class Empty {}
}
