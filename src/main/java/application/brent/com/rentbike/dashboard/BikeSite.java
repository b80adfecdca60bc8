/*
 * Reads one site from JSON, keeps its position and counts for the map, and travels inside marker
 * extras as a Parcelable; getFreeDocks derives the free docks from the totals.
 */
package application.brent.com.rentbike.dashboard;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bike site of the getSiteByArea reply. isLocal marks counts read from the local cache
 * instead of the server.
 */
public class BikeSite implements Parcelable {
    private int id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private int total;//车位总数
    private int available;//可借车辆
    private boolean isLocal;

    public BikeSite() {
    }

    public void fromJSonPacket(JSONObject jsonObject, boolean isLocal) throws JSONException {
        // id, name, lat and lng are required and throw JSONException when absent; address falls
        // back to an empty string and the counts to 0.
        id = jsonObject.getInt("id");
        name = jsonObject.getString("name");
        address = jsonObject.optString("address");
        latitude = jsonObject.getDouble("lat");
        longitude = jsonObject.getDouble("lng");
        total = jsonObject.optInt("total");
        available = jsonObject.optInt("available");
        // Set by the caller: true when the JSON came from the local cache, which BikeMarker then
        // labels.
        this.isLocal = isLocal;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAvailable() {
        return available;
    }

    // 可还车位
    public int getFreeDocks() {
        // Docks minus bikes: 20 docks with 7 bikes give 13; missing counts give 0.
        return total - available;
    }

    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(total);
        dest.writeInt(available);
        // The flag is written as the int 1 or 0 and read back as true only for 1.
        dest.writeInt(isLocal ? 1 : 0);
    }

    /**
     * Fields are read in the order writeToParcel writes them; both sides must change together.
     */
    protected BikeSite(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        total = in.readInt();
        available = in.readInt();
        isLocal = in.readInt() == 1;
    }

    public static final Creator<BikeSite> CREATOR = new Creator<BikeSite>() {
        public BikeSite createFromParcel(Parcel source) {
            return new BikeSite(source);
        }

        public BikeSite[] newArray(int size) {
            return new BikeSite[size];
        }
    };
}
