/*
 * Shows one fixed text page, a title plus a body, both taken from string resources. execute stores
 * the chosen From constant's name under the "fromType" key. onCreate reads that name back, turns
 * it into a From value and picks the matching pair of strings.
 */
package application.brent.com.rentbike.extra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;

public class InfoActivity extends BaseActivity {
    private TextView commonTitleTextView;
    private TextView textView;

    /**
     * Constants travel as their names, so the name written by execute must match a constant here
     * for valueOf to succeed.
     */
    public static enum From {
        getCard,
        serviceTime,
        chargeStandard,
        frequentQuestions
    }

    /**
     * The intent key is the constant's name, "fromType".
     */
    public static enum Key{
        fromType
    }

    public static void execute(BaseActivity srcActivity, From from){
        Intent intent = new Intent(srcActivity, InfoActivity.class);
        // Sends the enum as its name string, not as a serializable value.
        intent.putExtra(Key.fromType.name(), from.name());
        srcActivity.startActivity(intent);
    }

    @Override
    protected boolean onPreExecute(String action) {
        return false;
    }

    @Override
    protected void onPostExecuteSuccessful(String action) {

    }

    @Override
    protected void onPostExecuteFailed(String action) {

    }

    @Override
    protected BaseModel createModel() {
        return null;
    }


    /**
     * Only the title's back button is handled; it closes the page.
     */
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        commonTitleTextView = (TextView) this.findViewById(R.id.tv_title);
        textView = (TextView) this.findViewById(R.id.contentTextView);

        // Launching without the extra gives null, and From.valueOf(null) throws
        // NullPointerException. An unknown name throws IllegalArgumentException instead.
        String fromType = getIntent().getStringExtra(Key.fromType.name());
        From from = From.valueOf(fromType);
        // Each case sets both the title and the body, so the two always match.
        switch (from){
            //办卡条例
            case getCard:
                commonTitleTextView.setText(R.string.get_card_content_title);
                textView.setText(R.string.get_card_content);
                break;

            //服务时间
            case serviceTime:
                commonTitleTextView.setText(R.string.service_time_content_title);
                textView.setText(R.string.service_time_content);
                break;

            //收费标准
            case chargeStandard:
                commonTitleTextView.setText(R.string.charge_standard_content_title);
                textView.setText(R.string.charge_standard_content);
                break;

            //常见问题
            case frequentQuestions:
                commonTitleTextView.setText(R.string.frequent_questions_content_title);
                textView.setText(R.string.frequent_questions_content);
                break;

            default:
                break;
        }
    }
}
