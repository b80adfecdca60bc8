/*
 * Gives each screen a model created in onCreate and a postAsync path: onPreExecute may veto an
 * action on the UI thread, the model's doInBackground runs on a worker, and the returned status
 * picks onPostExecuteSuccessful or onPostExecuteFailed back on the UI thread. While a screen is in
 * front it listens to the app-wide preferences; a write of the version check time makes it read
 * the saved version with VersionChecker and call onHasNewVersion or onNoNewVersion. The isUpdating
 * flag, set once the user starts a download, keeps the upgrade dialog from appearing again on that
 * screen.
 */
package application.brent.com.rentbike.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.R;
import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.netwrok.ResponseStatus;
import application.brent.com.rentbike.upgrade.NewVersionInterface;
import application.brent.com.rentbike.upgrade.VersionChecker;
import application.brent.com.rentbike.util.FileHelper;

/**
 * Base of every screen: runs the screen's model in the background and offers new versions.
 */
public abstract class BaseActivity extends Activity implements NewVersionInterface {
    private BaseModel model;
    private ProgressDialog progressDialog;
    /**
     * True after the user taps update now; onHasNewVersion then shows nothing.
     */
    private boolean isUpdating = false;

    // 版本检查时间变化时(强制升级或手动检查), 前台界面根据保存的版本信息提示升级
    private SharedPreferences.OnSharedPreferenceChangeListener versionCheckListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only writes of the check time matter; the version details are read from the
                    // same preferences at that moment.
                    if (AppConst.VERSION_CHECK_TIME.equals(key)) {
                        VersionChecker checker = new VersionChecker(sharedPreferences);
                        if (checker.hasNewVersion() || checker.isForceUpdate()) {
                            onHasNewVersion();
                        } else {
                            onNoNewVersion();
                        }
                    }
                }
            };

    protected abstract BaseModel createModel();

    protected abstract boolean onPreExecute(String action);

    protected abstract void onPostExecuteSuccessful(String action);

    protected abstract void onPostExecuteFailed(String action);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses build their model here, so postAsync does nothing until super.onCreate has
        // run.
        model = createModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so just the screen in front reacts to a
        // version check.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(versionCheckListener);
    }

    @Override
    protected void onPause() {
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(versionCheckListener);
        super.onPause();
    }

    /**
     * Runs the model's doInBackground(action) off the UI thread, then reports the result on the UI
     * thread.
     */
    protected void postAsync(final String action) {
        if (model == null || !onPreExecute(action)) {
            return;
        }
        new AsyncTask<Void, Void, ResponseStatus>() {
            @Override
            protected ResponseStatus doInBackground(Void... params) {
                return model.doInBackground(action);
            }

            @Override
            protected void onPostExecute(ResponseStatus responseStatus) {
                // Any status other than OK counts as failure.
                if (responseStatus.getStatus() == ResponseStatus.Status.OK) {
                    onPostExecuteSuccessful(action);
                } else {
                    onPostExecuteFailed(action);
                }
            }
        }.execute();
    }

    public BaseModel getModel() {
        return model;
    }

    public BaseActivity getActivity() {
        return this;
    }

    public SharedPreferences getSharedPreferences() {
        // All screens read the same application preferences, which is why a write made elsewhere
        // in the app reaches versionCheckListener.
        return RentBikeApplication.getInstance().getSharedPreferences();
    }

    public void showProgressDialog(String message) {
        // One dialog is created lazily and reused, so repeated calls only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    /**
     * Offers the saved new version. An update that is not forced can be put off ("notUpdate"); a
     * forced one can only be installed or the screen left.
     */
    @Override
    public void onHasNewVersion() {
        final VersionChecker checker = new VersionChecker(getSharedPreferences());
        // A forced update ignores the user's earlier "update later" choice; an optional one stays
        // hidden once that choice is saved.
        if (isUpdating || (!checker.isForceUpdate() && getSharedPreferences().getBoolean(AppConst.NOT_UPDATE, false))) {
            return;
        }
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.new_version)
                .setMessage(getString(R.string.new_version_message, checker.getPackageVersion(), checker.getUpdateMsg()))
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the download as started before handing off, so later check-time
                        // writes do not reopen the dialog.
                        setUpdating(true);
                        FileHelper.downloadApk(BaseActivity.this, checker);
                    }
                });
        if (checker.isForceUpdate()) {
            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes the choice synchronously; optional prompts then return early
                    // while NOT_UPDATE stays true.
                    getSharedPreferences().edit().putBoolean(AppConst.NOT_UPDATE, true).commit();
                }
            });
        }
        builder.show();
    }

    /**
     * Does nothing by default; a screen can override it to react when the check finds no newer
     * version.
     */
    @Override
    public void onNoNewVersion() {
    }
}
