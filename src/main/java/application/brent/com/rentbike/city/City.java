/*
 * Builds an area from a JSON object of the area list and ships it between screens as a Parcelable;
 * getFirstPY turns its pinyin into the one-letter key that the city list groups and jumps by.
 */
package application.brent.com.rentbike.city;

import android.os.Parcel;
import android.os.Parcelable;

import application.brent.com.rentbike.AppConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One area of the getAreaList reply.
 */
public class City implements Parcelable {
    private int areaId;
    private String areaName;
    private String pinyin;
    private double centerLatitude;
    private double centerLongitude;

    public City() {
    }

    public void fromJSonPacket(JSONObject jsonObject) throws JSONException {
        // Id and name are required: getInt and getString throw JSONException when they are
        // missing, while pinyin defaults to an empty string and the centre to 0, 0.
        areaId = jsonObject.getInt(AppConst.CITY_ID);
        areaName = jsonObject.getString(AppConst.CITY_NAME);
        pinyin = jsonObject.optString("pinyin");
        centerLatitude = jsonObject.optDouble(AppConst.LATITUDE, 0);
        centerLongitude = jsonObject.optDouble(AppConst.LONGITUDE, 0);
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    /**
     * The first letter of the pinyin in lower case, or "#" when it does not start with a letter.
     */
    public String getFirstPY() {
        // Examples: "Beijing" gives "b", while "", null or "3city" give "#".
        if (pinyin != null && pinyin.length() > 0) {
            char first = Character.toLowerCase(pinyin.charAt(0));
            if (first >= 'a' && first <= 'z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(areaId);
        dest.writeString(areaName);
        dest.writeString(pinyin);
        dest.writeDouble(centerLatitude);
        dest.writeDouble(centerLongitude);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; changing one side alone shifts every later
     * field.
     */
    protected City(Parcel in) {
        areaId = in.readInt();
        areaName = in.readString();
        pinyin = in.readString();
        centerLatitude = in.readDouble();
        centerLongitude = in.readDouble();
    }

    /**
     * Used by Android to rebuild cities from a Parcel, for example from Intent extras.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
