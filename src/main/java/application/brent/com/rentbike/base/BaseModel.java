package application.brent.com.rentbike.base;

import android.content.Intent;

import application.brent.com.rentbike.netwrok.ResponseStatus;

/**
 * Does a screen's background work. Results go back to the screen through its Intent extras.
 */
public abstract class BaseModel<T extends BaseActivity> {
    private T activity;

    public BaseModel(T activity) {
        this.activity = activity;
    }

    /**
     * Runs off the UI thread; action is the name of one of the screen's Action constants.
     */
    protected abstract ResponseStatus doInBackground(String action);

    public T getActivity() {
        return activity;
    }

    public Intent getIntent() {
        return activity.getIntent();
    }
}
