/*
 * Parcelable creator that rebuilds DatePreference.SavedState instances from a Parcel and allocates
 * empty typed arrays of the requested size.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.pridador.imovementwatch.model.DatePreference;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new DatePreference.SavedState(source);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new DatePreference.SavedState[size];
    }
}
