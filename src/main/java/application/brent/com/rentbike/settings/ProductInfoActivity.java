/*
 * Shows the about screen: a fixed title and text from string resources, and the installed
 * package's version name prefixed with "V ". The title bar's left button closes the screen. None
 * of the background-task hooks inherited from BaseActivity do any work here.
 */
package application.brent.com.rentbike.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;

public class ProductInfoActivity extends BaseActivity {

	private TextView title;
	private TextView content;
	private TextView appVersion;
	
	public static void execute(BaseActivity activity) {
		Intent intent = new Intent(activity, ProductInfoActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_content);
		
		title = (TextView) findViewById(R.id.tv_title);
		content  = (TextView) findViewById(R.id.contentTextView);
		appVersion = (TextView)findViewById(R.id.app_version);
		
		title.setText(R.string.product_info_title);
		content.setText(R.string.product_info);
		
		try {
			// The version name is read from the package manager for this package. For example, 1.4
			// is shown as "V 1.4". If the lookup fails, only the stack trace is printed and the
			// version view keeps whatever text the layout gave it.
			String versionString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			appVersion.setText("V " + versionString);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the title bar's left button is handled, and it finishes this activity; any other id is
	 * ignored.
	 */
	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected BaseModel createModel() {
		return null;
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
}
