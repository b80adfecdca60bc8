/*
 * Shows a form for a card number, a personal ID and a verify-code image, and lists the rent
 * records returned for them page by page. Clicking query validates the inputs, resets the paging
 * state and posts the queryRentHistory action, which RentHistoryModel runs using this activity's
 * getters. The model leaves the parsed rows as a parcelable list extra on this activity's Intent,
 * and onPostExecuteSuccessful appends them to the adapter's list. Pulling past the list end posts
 * the same action again while pagerOffset is within the maximum offset the model parsed from the
 * first page.
 */
package application.brent.com.rentbike.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.util.ImageViewLoader;
import application.brent.com.rentbike.widget.CustomSwipeRefreshLayout;

import java.util.ArrayList;

public class RentHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		CustomSwipeRefreshLayout.OnLoadListener {

	private static final String TAG = RentHistoryActivity.class.getSimpleName();

	private EditText cardIdEt;
	private EditText personalIdEt;
	private EditText verifyCodeEt;
	private ImageView verifyCodeIv;

	private CustomSwipeRefreshLayout refreshLayout;
	private ListView rentHistoryListView;
	private RentHistoryListAdapter rentHistoryAdapter;
	private View progressContainer;
	private InputMethodManager inputMethodManager;
	/**
	 * Offset sent with the next query; reset to 0 by a new query and advanced by 10 after each
	 * non-empty page is appended.
	 */
	private int pagerOffset = 0;
	/**
	 * Rows shown by the adapter, in the order pages arrived; cleared only when a new query starts.
	 */
	private ArrayList<RentHistory> rentHistoryList = new ArrayList<RentHistory>();

	/**
	 * Convenience launcher; passes no extras, so the form always starts empty.
	 */
	public static void execute(BaseActivity activity) {
		Intent intent = new Intent(activity, RentHistoryActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_history);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.rent_history));

		cardIdEt = (EditText) findViewById(R.id.et_card_id);
		personalIdEt = (EditText) findViewById(R.id.et_personal_id);
		verifyCodeEt = (EditText) findViewById(R.id.et_verify_code);
		verifyCodeIv = (ImageView) findViewById(R.id.iv_verify_code);
		// The third argument is passed as true both here and when the image is tapped to reload
		// it.
		ImageViewLoader.from().loadImage(verifyCodeIv, "http://www.xazxc.com/images/img.jsp", true);

		refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_container);
		rentHistoryListView = (ListView) findViewById(R.id.rent_history_list);
		// Attaches the footer layout to the list view, shown by CustomSwipeRefreshLayout during a
		// load-more.
		refreshLayout.setFooterView(this, rentHistoryListView, R.layout.list_view_footer);
		rentHistoryAdapter = new RentHistoryListAdapter();
		rentHistoryListView.setAdapter(rentHistoryAdapter);

		refreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.red, R.color.yellow);
		// Pull-down calls onRefresh and reaching the list end calls onLoad, both on this activity.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);

		progressContainer = findViewById(R.id.progress_container);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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

	/**
	 * Dispatches clicks by view id: the verify-code image, the query button and the title bar's
	 * left button.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.iv_verify_code:
			// Tapping the image fetches a fresh verify code, so a new code can be read before
			// querying again.
			ImageViewLoader.from().loadImage(verifyCodeIv, "http://www.xazxc.com/images/img.jsp", true);
			break;
		case R.id.btn_query:
			// to hide soft input.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager
						.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Checks run in form order and stop at the first blank field, so only one toast is
			// shown per click.
			if (cardIdEt.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, R.string.input_card_id, Toast.LENGTH_SHORT).show();
			} else if (personalIdEt.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, R.string.input_personal_id, Toast.LENGTH_SHORT).show();
			} else if (verifyCodeEt.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, R.string.input_verify_code, Toast.LENGTH_SHORT).show();
			} else {
				// A new query discards the previous rows and paging so results of different cards
				// are never mixed.
				rentHistoryList.clear();
				rentHistoryAdapter.notifyDataSetChanged();
				pagerOffset = 0;
				((RentHistoryModel) getModel()).setMaxPagerOffset(0);
				progressContainer.setVisibility(View.VISIBLE);
				postAsync(Action.queryRentHistory.name());
			}
			break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected BaseModel createModel() {
		return new RentHistoryModel(this);
	}

	/**
	 * Caches the five text views of a row so getView looks them up only when a row is inflated.
	 */
	private class RentHistoryHolder {
		public TextView rentTime, rentSite, returnTime, returnSite, charge;
	}

	private class RentHistoryListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rentHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return rentHistoryList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RentHistoryHolder rentHistoryHolder;
			// Inflates only when no recycled row is offered; otherwise reuses the holder stored in
			// its tag.
			if (convertView == null) {
				rentHistoryHolder = new RentHistoryHolder();
				convertView = LayoutInflater.from(RentHistoryActivity.this)
						.inflate(R.layout.rent_history_item, parent, false);
				rentHistoryHolder.rentTime = (TextView) convertView.findViewById(R.id.rent_time);
				rentHistoryHolder.rentSite = (TextView) convertView.findViewById(R.id.rent_site);
				rentHistoryHolder.returnTime = (TextView) convertView.findViewById(R.id.return_time);
				rentHistoryHolder.returnSite = (TextView) convertView.findViewById(R.id.return_site);
				rentHistoryHolder.charge = (TextView) convertView.findViewById(R.id.charge);
				convertView.setTag(rentHistoryHolder);
			} else {
				rentHistoryHolder = (RentHistoryHolder) convertView.getTag();
			}

			RentHistory item = rentHistoryList.get(position);
			rentHistoryHolder.rentTime.setText(getString(R.string.rent_time) + item.getRentTime());
			rentHistoryHolder.rentSite.setText(getString(R.string.rent_site) + item.getRentSite());
			rentHistoryHolder.returnTime.setText(getString(R.string.return_time) + item.getReturnTime());
			rentHistoryHolder.returnSite.setText(getString(R.string.return_site) + item.getReturnSite());
			// show charge in unit of yuan, keep 0 decimal places
			if (!TextUtils.isEmpty(item.getCharge())) {
				float chargeNum = Float.parseFloat(item.getCharge());
				rentHistoryHolder.charge.setText(getString(R.string.charge) + (int) (chargeNum / 100)
						+ getString(R.string.yuan));
			} else {
				rentHistoryHolder.charge.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Returns the trimmed field text, empty when blank; the model calls this and the other getters
	 * while building its request.
	 */
	public String getCardId() {
		String content = cardIdEt.getText().toString().trim();
		if (content.length() <= 0) {
			content = "";
		}
		return content;
	}

	public String getPersonalId() {
		String content = personalIdEt.getText().toString().trim();
		if (content.length() <= 0) {
			content = "";
		}
		return content;
	}

	public String getVerifyCode() {
		String content = verifyCodeEt.getText().toString().trim();
		if (content.length() <= 0) {
			content = "";
		}
		return content;
	}

	/**
	 * Read by the model as the offset of the page to request.
	 */
	public int getPagerOffset() {
		return pagerOffset;
	}

	public void setPagerOffset(int pagerOffset) {
		this.pagerOffset = pagerOffset;
	}

	/**
	 * Only shows the refresh spinner and hides it 100 ms later; no data is reloaded.
	 */
	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		}, 100);
	}

	/**
	 * Called when the list end is reached; loads the next page or reports that none remain.
	 */
	@Override
	public void onLoad() {
		// Example: if the first page's last pagination link carried offset 20, pages at offsets 10
		// and 20 are loaded, then 30 exceeds 20 and the else branch runs.
		if (pagerOffset <= ((RentHistoryModel) getModel()).getMaxPagerOffset()) {
			refreshLayout.setLoading(true);
			postAsync(Action.queryRentHistory.name());
		} else {
			// The footer is shown and hidden after 100 ms so the gesture still gets visible
			// feedback.
			refreshLayout.setLoading(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setLoading(false);
				}
			}, 100);
			Toast.makeText(this, R.string.no_more_rent_history, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always returns true; no precondition is checked before an action runs.
	 */
	@Override
	protected boolean onPreExecute(String action) {
		return true;
	}

	/**
	 * Hides the progress view and the load-more footer, then appends the page the model stored.
	 */
	@Override
	protected void onPostExecuteSuccessful(String action) {
		progressContainer.setVisibility(View.GONE);
		switch (Action.valueOf(action)) {
		case queryRentHistory:
			if (refreshLayout.isLoading()) {
				refreshLayout.setLoading(false);
			}
			// The model passes its parsed rows through this Intent extra, not through a return
			// value.
			ArrayList<RentHistory> list = getActivity().getIntent().getParcelableArrayListExtra("rentHistoryList");
			if (list != null && list.size() > 0) {
				// Advances only for a non-empty page, so an empty result leaves the offset
				// unchanged.
				pagerOffset = pagerOffset + 10;
				rentHistoryList.addAll(list);
				rentHistoryAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a fixed toast; the model's error message is not displayed.
	 */
	@Override
	protected void onPostExecuteFailed(String action) {
		progressContainer.setVisibility(View.GONE);
		switch (Action.valueOf(action)) {
		case queryRentHistory:
			if (refreshLayout.isLoading()) {
				refreshLayout.setLoading(false);
			}
			Toast.makeText(this, R.string.get_rent_history_failed, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Its names are the action strings passed to postAsync and mapped back with Action.valueOf.
	 */
	public enum Action {
		queryRentHistory
	}

}
