/*
 * Model for the search screen; its background step makes no request and hands back a new, default
 * ResponseStatus for any action.
 */
package application.brent.com.rentbike.search;

import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.netwrok.ResponseStatus;

public class SearchModel extends BaseModel {
    public SearchModel(SearchActivity activity) {
        super(activity);
    }

    @Override
    protected ResponseStatus doInBackground(String action) {
        return new ResponseStatus();
    }
}
