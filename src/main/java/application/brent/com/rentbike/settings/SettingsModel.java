/*
 * Model for the settings screen; its background work does nothing and returns a new ResponseStatus
 * for every action.
 */
package application.brent.com.rentbike.settings;

import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.netwrok.ResponseStatus;

public class SettingsModel extends BaseModel {
	private static final String TAG = "SettingsModel";
	
	public SettingsModel(SettingsActivity activity) {
		super(activity);
	}

	@Override
	protected ResponseStatus doInBackground(String action) {
		return new ResponseStatus();
	}
}
