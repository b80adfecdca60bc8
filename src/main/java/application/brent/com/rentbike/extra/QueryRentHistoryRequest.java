/*
 * Holds the four inputs of a rent-history query and turns them into form pairs. It does not extend
 * BaseRequest, so no base pairs are added.
 */
package application.brent.com.rentbike.extra;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * get request's body format
 */
public class QueryRentHistoryRequest {

    private String cardId;//卡号
    private String personalId;//身份证号
    private String verifyCode;//验证码
    private int pagerOffset;//页码

    public QueryRentHistoryRequest(String cardId, String personalId, String verifyCode, int pagerOffset){
        this.cardId = cardId;
        this.personalId = personalId;
        this.verifyCode = verifyCode;
        this.pagerOffset = pagerOffset;
    }


    /**
     * The wire keys differ from the field names: personalId is sent as "idNumber" and verifyCode
     * as "idcode". The offset is sent as decimal text, for example 2 becomes "2".
     */
    public List<NameValuePair> toNameValuePairs(){
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("cardId", cardId));
        nameValuePairs.add(new BasicNameValuePair("idNumber", personalId));
        nameValuePairs.add(new BasicNameValuePair("idcode", verifyCode));
        nameValuePairs.add(new BasicNameValuePair("pager.offset", String.valueOf(pagerOffset)));
        return nameValuePairs;
    }
}
