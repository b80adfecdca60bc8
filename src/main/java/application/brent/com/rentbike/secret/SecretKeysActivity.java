/*
 * Hidden settings screen that lets the user pick which server the app talks to and whether logs
 * are written to a file. onCreate fills the URL field and the log toggle from the application's
 * current values. The dev and production buttons only copy a preset URL into the field, and
 * confirm classifies the entered URL, writes the results to the application's shared preferences
 * and closes the screen.
 */
package application.brent.com.rentbike.secret;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import application.brent.com.rentbike.R;
import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;

public class SecretKeysActivity extends BaseActivity {

    public final String TAG = "SecretKeysActivity";

    public EditText serverUrlEt;
    public ToggleButton isOutputLogfileTb;

    /*
     * start this activity
     */
    public static void execute(BaseActivity srcActivity) {
        Intent intent = new Intent(srcActivity, SecretKeysActivity.class);
        srcActivity.startActivity(intent);
    }

    public SecretKeysActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create view
        setContentView(R.layout.activity_secret_keys);

        serverUrlEt = (EditText) findViewById(R.id.et_server_url);
        serverUrlEt.setText(RentBikeApplication.getInstance().getCurrentServerUrl());

        isOutputLogfileTb = (ToggleButton) findViewById(R.id.switch_output_log);
        isOutputLogfileTb.setChecked(RentBikeApplication.getInstance().isOutputLogfile());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected BaseModel createModel() {
        return new SecretKeysModel(this);
    }

    @Override
    protected boolean onPreExecute(String action) {
        return true;
    }

    @Override
    protected void onPostExecuteSuccessful(String action) {

    }

    @Override
    protected void onPostExecuteFailed(String action) {

    }

    /**
     * Wired to several buttons by view id; the preset buttons change only the text field, and
     * nothing is stored until confirm is pressed.
     */
    public void onBtnClick(View clickedView) {
        Log.i(TAG, "onBtnClick");
        RentBikeApplication app = RentBikeApplication.getInstance();
        switch (clickedView.getId()) {
            case R.id.btn_dev_server:
                serverUrlEt.setText(app.getDevServerUrl());
                break;
            case R.id.btn_production_server:
                serverUrlEt.setText(app.getProductionServerUrl());
                break;
            case R.id.btn_confirm: {
                // Trimmed so stray spaces do not turn a preset URL into a custom one.
                String serverUrl = serverUrlEt.getText().toString().trim();
                // Default only; every non-empty path below reassigns it.
                RentBikeApplication.ServerEnv env = RentBikeApplication.ServerEnv.PRODUCTION;
                // An empty field saves nothing, including the log toggle, and leaves the screen
                // open.
                if (!TextUtils.isEmpty(serverUrl
                )) {
                    // An exact match with a preset picks that environment; anything else is stored
                    // under customizedServerUrl and marked CUSTOMIZATION. Example: entering the
                    // dev URL stores DEV and leaves any earlier custom URL in place.
                    if (app.getDevServerUrl().equals(serverUrl)) {
                        env = RentBikeApplication.ServerEnv.DEV;
                    } else if (app.getProductionServerUrl().equals(serverUrl)) {
                        env = RentBikeApplication.ServerEnv.PRODUCTION;
                    } else {
                        app.getSharedPreferences().edit()
                                .putString("customizedServerUrl", serverUrl)
                                .commit();
                        env = RentBikeApplication.ServerEnv.CUSTOMIZATION;
                    }
                    // Each edit is committed on its own and synchronously, so both values are
                    // written before finish() runs.
                    app.getSharedPreferences().edit()
                            .putString("serverEVN", env.name())
                            .commit();
                    app.getSharedPreferences().edit()
                            .putBoolean("isOutputLogfile", isOutputLogfileTb.isChecked())
                            .commit();

                    finish();
                }
                break;
            }
            default:

                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
