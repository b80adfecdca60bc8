/*
 * Screen of extra functions that shows the current area name passed in the "currentAreaName"
 * extra. Its buttons open the rent-history screen or one of the InfoActivity text pages, but only
 * when that name equals one fixed area name; for any other area a toast is shown instead. The back
 * button closes the screen. No model is created, and the execute hooks do nothing, so the screen
 * runs no background action.
 */
package application.brent.com.rentbike.extra;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;

public class ExtraActivity extends BaseActivity {
    /**
     * Reuses the caller's intent and only retargets it, so any extras the caller put on it, such
     * as "currentAreaName", arrive here.
     */
    public static void execute(BaseActivity srcActivity, Intent intent){
        intent.setClass(srcActivity, ExtraActivity.class);
        srcActivity.startActivity(intent);
    }

    private static final String TAG = "ExtraActivity";

    /**
     * Stays null when the extra is absent, and every feature button in onBtnClick checks it before
     * use.
     */
    String currentAreaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra);
        //set the page title
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.extra_function));
        Drawable drawable = getResources().getDrawable(R.drawable.current_city);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // The label is set only for a non-empty name; otherwise it keeps whatever text the layout
        // gives it.
        if(getIntent().hasExtra("currentAreaName")){
            currentAreaName = getIntent().getStringExtra("currentAreaName");
            if(!TextUtils.isEmpty(currentAreaName)){
                ((TextView)findViewById(R.id.tv_current_area)).setText(currentAreaName);
            }
        }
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
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected boolean onPreExecute(String action)
    {
        return true;
    }

    @Override
    protected void onPostExecuteSuccessful(String action) {

    }

    @Override
    protected void onPostExecuteFailed(String action) {

    }

    /**
     * Each feature button needs currentAreaName to be non-empty and equal to the fixed area name.
     * The isEmpty check also keeps equals from being called on null. Rent history uses the
     * non_supported_area toast, while the four info pages use do_not_have_info_of_your_area.
     */
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rent_history:
                if(!TextUtils.isEmpty(currentAreaName) && currentAreaName.equals("西安市")) {
                    RentHistoryActivity.execute(this);
                }else {
                    Toast.makeText(this, R.string.non_supported_area, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_get_card_terms:
                if(!TextUtils.isEmpty(currentAreaName) && currentAreaName.equals("西安市")){
                    // The From constant picks which title and body InfoActivity shows.
                    InfoActivity.execute(this, InfoActivity.From.getCard);
                }else {
                    Toast.makeText(this, R.string.do_not_have_info_of_your_area, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_service_time:
                if(!TextUtils.isEmpty(currentAreaName) && currentAreaName.equals("西安市")){
                    InfoActivity.execute(this, InfoActivity.From.serviceTime);
                }else {
                    Toast.makeText(this, R.string.do_not_have_info_of_your_area, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_charge_standard:
                if(!TextUtils.isEmpty(currentAreaName) && currentAreaName.equals("西安市")){
                    InfoActivity.execute(this, InfoActivity.From.chargeStandard);
                }else {
                    Toast.makeText(this, R.string.do_not_have_info_of_your_area, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_frequent_questions:
                if(!TextUtils.isEmpty(currentAreaName) && currentAreaName.equals("西安市")){
                    InfoActivity.execute(this, InfoActivity.From.frequentQuestions);
                }else{
                    Toast.makeText(this, R.string.do_not_have_info_of_your_area, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_title_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returning no model means this screen never starts a background action.
     */
    @Override
    protected BaseModel createModel() {
        return null;
    }
}
