// Stand-in for Material's ParcelableSparseArray (Material is not served by any registry here):
// a SparseArray of Parcelables that can itself be written to a Parcel, for saved state.
package com.google.android.material.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class ParcelableSparseArray extends SparseArray<Parcelable> implements Parcelable {
    public static final Creator<ParcelableSparseArray> CREATOR = new Creator<ParcelableSparseArray>() {
        @Override
        public ParcelableSparseArray createFromParcel(Parcel in) {
            ParcelableSparseArray array = new ParcelableSparseArray();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                array.put(in.readInt(), in.readParcelable(ParcelableSparseArray.class.getClassLoader()));
            }
            return array;
        }

        @Override
        public ParcelableSparseArray[] newArray(int size) {
            return new ParcelableSparseArray[size];
        }
    };

    public ParcelableSparseArray() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (int i = 0; i < size(); i++) {
            dest.writeInt(keyAt(i));
            dest.writeParcelable(valueAt(i), flags);
        }
    }
}
