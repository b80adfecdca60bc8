/*
 * Runs the rent history query for RentHistoryActivity: it reads the form values and page offset
 * from the activity, posts them as a UTF-8 form with the session cookie, and parses the returned
 * HTML with Jsoup. Rows of the first table body become RentHistory objects handed back through the
 * activity's Intent extra. On the first page after a reset it also records the largest pager
 * offset from the pagination links, which the activity uses to stop loading more pages.
 */
package application.brent.com.rentbike.extra;

import android.text.TextUtils;
import android.util.Log;

import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.netwrok.HttpNetwork;
import application.brent.com.rentbike.netwrok.NetworkResponse;
import application.brent.com.rentbike.netwrok.ResponseStatus;
import application.brent.com.rentbike.util.ImageViewLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class RentHistoryModel extends BaseModel {

	private String TAG = RentHistoryModel.class.getSimpleName();
	/**
	 * Zero means not yet known; the activity sets it back to 0 on each new query, and it is parsed
	 * again only while it is 0.
	 */
	private int maxPagerOffset = 0;
	/**
	 * Holds only the most recent page; cleared at the start of every parse.
	 */
	private ArrayList<RentHistory> rentHistoryList = new ArrayList<RentHistory>();

	public RentHistoryModel(RentHistoryActivity activity) {
		super(activity);
	}

	public int getMaxPagerOffset() {
		return maxPagerOffset;
	}

	public void setMaxPagerOffset(int maxPagerOffset) {
		this.maxPagerOffset = maxPagerOffset;
	}

	/**
	 * Maps the action string to Action and fills a fresh ResponseStatus; any other action leaves
	 * that status untouched.
	 */
	@Override
	protected ResponseStatus doInBackground(String action) {
		ResponseStatus responseStatus = new ResponseStatus();
		RentHistoryActivity.Action actions = RentHistoryActivity.Action.valueOf(action);
		switch (actions) {
		case queryRentHistory:
			sendQueryRentHistoryRequest(responseStatus);
			break;
		default:
			break;
		}
		Log.d(TAG, "responseStatus.status = " + responseStatus.getStatus());
		Log.d(TAG, "responseStatus.message = " + responseStatus.getErrorMessage());
		return responseStatus;
	}

	/**
	 * Sets the status to OK only when a non-empty response contains table rows or lacks the
	 * placeholder text; every other path sets Error.
	 */
	private void sendQueryRentHistoryRequest(ResponseStatus responseStatus) {
		try {
			String cardId = ((RentHistoryActivity) getActivity()).getCardId();
			String personalId = ((RentHistoryActivity) getActivity()).getPersonalId();
			String verifyCode = ((RentHistoryActivity) getActivity()).getVerifyCode();
			// The same offset is sent again until the activity advances it on success.
			int pagerOffset = ((RentHistoryActivity) getActivity()).getPagerOffset();
			QueryRentHistoryRequest request = new QueryRentHistoryRequest(cardId, personalId, verifyCode, pagerOffset);

			String url = "http://www.xazxc.com/lease/search";
			Log.i(TAG, "Get xi'an rent history url: " + url);

			// The request's name-value pairs are URL-encoded as UTF-8 into the POST body.
			HttpEntity entity = new UrlEncodedFormEntity(request.toNameValuePairs(), "UTF-8");
			String sessionId = ImageViewLoader.mSessionId;
			HashMap<String, String> headers = new HashMap<String, String>();
			// Sends the session id held in ImageViewLoader.mSessionId, when set, as a JSESSIONID
			// cookie; without it no Cookie header is sent.
			if (!TextUtils.isEmpty(sessionId)) {
				headers.put("Cookie", "JSESSIONID=" + sessionId);
			}

			NetworkResponse networkResponse = HttpNetwork.getInstance().post(url, headers, entity);
			byte[] responseData = networkResponse.data;

			// A null or empty body is treated like a page with no records and gets the same error
			// message.
			if ((responseData != null) && (responseData.length > 0)) {
				String result = new String(responseData, "UTF-8");

				boolean hasValidData = parseRentHistoryHtml(result);
				if(hasValidData) {
					responseStatus.setStatus(ResponseStatus.Status.OK);
					Log.e(TAG, "get rent history successfully.");
				} else {
					responseStatus.setStatus(ResponseStatus.Status.Error);
					responseStatus.setErrorMessage("没有查到租车记录，请检查验证码是否正确");
					Log.e(TAG, "response doesn't have valid data.");
				}
			} else {
				responseStatus.setStatus(ResponseStatus.Status.Error);
				responseStatus.setErrorMessage("没有查到租车记录，请检查验证码是否正确");
				Log.e(TAG, "response doesn't have any data.");
			}
		} catch (Exception e) {
			// The status is always Error here, but the message is set only when the exception has
			// one.
			responseStatus.setStatus(ResponseStatus.Status.Error);
			if (e.getMessage() != null) {
				responseStatus.setErrorMessage(e.getMessage());
				Log.e(TAG, e.getMessage());
			}
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the page contains the placeholder text shown before a query;
	 * otherwise it returns true, even if no table body is found.
	 */
	private boolean parseRentHistoryHtml(String htmlResult) {
		boolean hasValidData = true;
		// Clearing first keeps rows of an earlier page out of this result.
		rentHistoryList.clear();
		// The page shows this fixed phrase instead of a table when nothing was found.
		if(htmlResult.contains("左侧查询后显示您的租赁记录信息……")) {
			hasValidData = false;
		} else {
			Document doc = Jsoup.parse(htmlResult);
			// Only the first tbody is read; each of its tr elements becomes one record.
			Elements tbodies = doc.select("tbody");
			if (tbodies != null && tbodies.size() > 0) {
				Elements trs = tbodies.get(0).select("tr");
				for (int i = 0; i < trs.size(); i++) {
					RentHistory item = new RentHistory();

					Elements tds = trs.get(i).select("td");
					for (int j = 0; j < tds.size(); j++) {
						// get rent history
						String text = "";
						// Column 6 holds the charge inside a script element, so that cell's script
						// HTML is read instead of its visible text.
						if(j != 6) {
							text = tds.get(j).text();
						} else {
							Elements scripts = tds.get(j).getElementsByTag("script");
							if(scripts != null && scripts.size() > 0) {
								text = scripts.get(0).toString();
							}
						}
						if (!TextUtils.isEmpty(text)) {
							switch(j) {
							case 0:
								item.setId(text);
								break;
							case 1:
								item.setCardId(text);
								break;
							case 2:
								item.setRentTime(text);
								break;
							case 3:
								item.setRentSite(text);
								break;
							case 4:
								item.setReturnTime(text);
								break;
							case 5:
								item.setReturnSite(text);
								break;
							case 6:
								// the charge is the argument inside the script's parentheses
								int leftParenthesisIndex = text.indexOf("(");
								int rightParenthesisIndex = text.indexOf(")");
								// Both parentheses must exist after index 0 and be in order; for a
								// script like f(1550) the charge is "1550".
								if ((leftParenthesisIndex > 0) && (rightParenthesisIndex > 0)
										&& (leftParenthesisIndex < rightParenthesisIndex)) {
									String charge = text.substring(leftParenthesisIndex + 1, rightParenthesisIndex);
									item.setCharge(charge);
								}
								break;
							default:
								break;
							}
						}
					}
					// A row is added even if all its cells were empty, leaving those fields unset.
					rentHistoryList.add(item);
				}
				// The activity reads this extra in onPostExecuteSuccessful; the list is stored
				// only when a tbody was found.
				getActivity().getIntent().putParcelableArrayListExtra("rentHistoryList", rentHistoryList);
				hasValidData = true;
			}

			// set maximum pager offset.
			if (maxPagerOffset == 0) {
				// The pagination elements are serialized and parsed again so their anchors can be
				// listed by tag.
				Elements pagerOffsetDivs = doc.getElementsByClass("pagination");
				Document pagination = Jsoup.parse(pagerOffsetDivs.toString());
				Elements elements = pagination.getElementsByTag("a");
				if(elements != null && elements.size() > 0) {
					// The last anchor is taken as the link to the final page.
					String link = elements.get(elements.size() - 1).attr("href").trim();
					if(!TextUtils.isEmpty(link)) {
						String pagerOffsetStr = "pager.offset=";
						String queryStr = "&query=";
						int offsetLeftIndex = link.indexOf(pagerOffsetStr);
						int offsetRightIndex = link.indexOf(queryStr);
						// The offset lies between "pager.offset=" and "&query="; for
						// "...?pager.offset=40&query=..." the maximum becomes 40.
						if ((offsetLeftIndex > 0) && (offsetRightIndex > 0)
								&& (offsetLeftIndex < offsetRightIndex)) {
							String offset = link.substring(offsetLeftIndex + pagerOffsetStr.length(), offsetRightIndex);
							if (!TextUtils.isEmpty(offset)) {
								maxPagerOffset = Integer.parseInt(offset);
							}
						}
					}
				}
			}
		}
		// The status the caller reports rests only on this flag, not on how many rows were parsed.
		return hasValidData;
	}
}
