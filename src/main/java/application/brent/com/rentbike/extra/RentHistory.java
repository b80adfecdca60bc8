/*
 * One rental record kept as plain strings. It is Parcelable so records can be passed between
 * screens in intent extras. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, so a new field needs to be added to both.
 */
package application.brent.com.rentbike.extra;

import android.os.Parcel;
import android.os.Parcelable;

public class RentHistory implements Parcelable {
    private String id;
    private String cardId;//卡号
    private String rentTime;//租车时间
    private String rentSite;//租车地点
    private String returnTime;//还车时间
    private String returnSite;//还车地点
    private String charge;//费用

    /**
     * The empty constructor leaves every field null until the setters fill it.
     */
    public RentHistory(){

    }

    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return id;
    }
    public void setCardId(String cardId){
        this.cardId = cardId;
    }
    public String getCardId(){
        return cardId;
    }
    public void setRentTime(String rentTime){
        this.rentTime = rentTime;
    }
    public String getRentTime(){
        return rentTime;
    }
    public void setRentSite(String rentSite){
        this.rentSite = rentSite;
    }
    public String getRentSite(){
        return rentSite;
    }
    public void setReturnTime(String returnTime){
        this.returnTime =returnTime;
    }
    public String getReturnTime(){
        return returnTime;
    }
    public void setReturnSite(String  returnSite ){
        this.returnSite = returnSite ;
    }
    public String getReturnSite(){
        return returnSite;
    }
    public void setCharge(String charge ){
        this.charge = charge;
    }
    public String getCharge(){
        return charge ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cardId);
        dest.writeString(rentTime);
        dest.writeString(rentSite);
        dest.writeString(returnTime);
        dest.writeString(returnSite);
        dest.writeString(charge);
    }

    /**
     * Reads in exactly the order writeToParcel used. Swapping two lines would silently swap their
     * values.
     */
    protected RentHistory(Parcel in) {
        id = in.readString();
        cardId = in.readString();
        rentTime = in.readString();
        rentSite = in.readString();
        returnTime = in.readString();
        returnSite = in.readString();
        charge = in.readString();
    }

    /**
     * The Parcelable contract requires this CREATOR to rebuild records. newArray supplies typed
     * arrays of the given size.
     */
    public static final Creator<RentHistory> CREATOR = new Creator<RentHistory>() {
        public RentHistory createFromParcel(Parcel source){
            return new RentHistory(source);
        }

        public RentHistory[] newArray(int size){
            return new RentHistory[size];
        }
    };
}
