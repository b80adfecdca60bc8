/*
 * Model for the hidden settings screen; its background step sends nothing and returns a new,
 * default ResponseStatus for any action.
 */
package application.brent.com.rentbike.secret;

import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.netwrok.ResponseStatus;

public class SecretKeysModel extends BaseModel {
    public SecretKeysModel(SecretKeysActivity activity) {
        super(activity);
    }

    @Override
    protected ResponseStatus doInBackground(String action) {
        return new ResponseStatus();
    }
}
