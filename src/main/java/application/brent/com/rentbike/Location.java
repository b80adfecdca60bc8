/*
 * Carries a latitude and longitude pair between screens: writeToParcel writes the two doubles, and
 * CREATOR reads them back in the same order to rebuild an equal point.
 */
package application.brent.com.rentbike;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the map, passed between screens as a Parcelable extra.
 */
public class Location implements Parcelable {
    private double latitude;
    private double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first double read becomes the
            // latitude, matching the write order in writeToParcel.
            return new Location(source.readDouble(), source.readDouble());
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
