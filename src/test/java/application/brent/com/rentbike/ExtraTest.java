/*
 * Robolectric tests for the extras screen and its rent history query. The info buttons and the
 * history page open only when the current area is 西安市. The history page loads a captcha whose
 * session id is kept in ImageViewLoader.mSessionId, and shownCode asks the test servers for that
 * session's code so a query can pass the check. Results come in pages, and further pages load when
 * the list is pulled up at its end through CustomSwipeRefreshLayout. Bad input or a wrong code is
 * answered by a toast.
 */
package application.brent.com.rentbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.extra.ExtraActivity;
import application.brent.com.rentbike.extra.InfoActivity;
import application.brent.com.rentbike.extra.RentHistoryActivity;
import application.brent.com.rentbike.extra.RentHistoryModel;
import application.brent.com.rentbike.util.ImageViewLoader;
import application.brent.com.rentbike.widget.CustomSwipeRefreshLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtraTest {
    /**
     * Used as the card and personal id of each valid query below.
     */
    private static final String CARD = "20160001";
    private static final String PERSONAL_ID = "610102199001011234";

    @Before
    public void setUp() {
        Phone.setUp();
    }

    private static ExtraActivity openExtra() {
        DashboardActivity dashboard = Phone.launch();
        dashboard.findViewById(R.id.extra_function).performClick();
        return Phone.next(dashboard, ExtraActivity.class);
    }

    /**
     * mSessionId is static and keeps the last screen's value, so the wait needs both a drawn
     * captcha and an id different from previousSession. Otherwise shownCode could read the code of
     * an older session.
     */
    private static RentHistoryActivity openRentHistory(String previousSession) {
        ExtraActivity extra = openExtra();
        extra.findViewById(R.id.btn_rent_history).performClick();
        RentHistoryActivity history = Phone.next(extra, RentHistoryActivity.class);
        ImageView captcha = (ImageView) history.findViewById(R.id.iv_verify_code);
        Phone.waitFor(() -> captcha.getDrawable() != null && ImageViewLoader.mSessionId != null
                && !ImageViewLoader.mSessionId.equals(previousSession));
        return history;
    }

    private static void query(RentHistoryActivity history, String card, String personalId, String code) {
        ((EditText) history.findViewById(R.id.et_card_id)).setText(card);
        ((EditText) history.findViewById(R.id.et_personal_id)).setText(personalId);
        ((EditText) history.findViewById(R.id.et_verify_code)).setText(code);
        history.findViewById(R.id.btn_query).performClick();
    }

    /**
     * Looks up, on the test servers, the code behind the current captcha session.
     */
    private static String shownCode() {
        return Phone.servers().getCaptcha(ImageViewLoader.mSessionId);
    }

    /**
     * The adapter counts the loading footer, so it is subtracted to count records only.
     */
    private static int rows(RentHistoryActivity history) {
        ListView list = (ListView) history.findViewById(R.id.rent_history_list);
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end and drags it up. */
    private static void pullUpAtEnd(RentHistoryActivity history) {
        ListView list = (ListView) history.findViewById(R.id.rent_history_list);
        // Selecting the last row and idling first makes that row the last visible one, which the
        // end check needs.
        list.setSelection(list.getCount() - 1);
        Phone.idleFor(0);
        View layout = history.findViewById(R.id.swipe_container);
        long now = SystemClock.uptimeMillis();
        // Raw Y falls from 300 to 100, an upward drag of 200 px, above the touch slop, so lifting
        // at the end of the list asks for the next page.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void inXianTheInfoButtonsOpenTheirPages() {
        ExtraActivity extra = openExtra();
        assertEquals("西安市", ((TextView) extra.findViewById(R.id.tv_current_area)).getText().toString());
        // Each row holds the button, the expected title string and the expected content string.
        int[][] pages = { { R.id.btn_get_card_terms, R.string.get_card_content_title, R.string.get_card_content },
                { R.id.btn_service_time, R.string.service_time_content_title, R.string.service_time_content },
                { R.id.btn_charge_standard, R.string.charge_standard_content_title, R.string.charge_standard_content },
                { R.id.btn_frequent_questions, R.string.frequent_questions_content_title, R.string.frequent_questions_content } };
        for (int[] page : pages) {
            extra.findViewById(page[0]).performClick();
            InfoActivity info = Phone.next(extra, InfoActivity.class);
            // The page shows exactly the back label, the title and the content, in that order.
            assertEquals(List.of(info.getString(R.string.back), info.getString(page[1]), info.getString(page[2])),
                    Phone.texts(info.getWindow().getDecorView()));
            info.findViewById(R.id.btn_title_left).performClick();
            assertTrue(info.isFinishing());
        }
        extra.findViewById(R.id.btn_title_left).performClick();
        assertTrue(extra.isFinishing());
    }

    @Test
    public void outsideXianTheExtrasAreRefused() {
        // An area other than 西安市 and no area name at all are both refused.
        for (Intent intent : new Intent[] { new Intent().putExtra("currentAreaName", "北京市"), new Intent() }) {
            ExtraActivity extra = Robolectric.buildActivity(ExtraActivity.class, intent).setup().get();
            extra.findViewById(R.id.btn_service_time).performClick();
            assertEquals(extra.getString(R.string.do_not_have_info_of_your_area), ShadowToast.getTextOfLatestToast());
            extra.findViewById(R.id.btn_rent_history).performClick();
            assertEquals(extra.getString(R.string.non_supported_area), ShadowToast.getTextOfLatestToast());
            // Neither tap starts another screen.
            assertNull(org.robolectric.Shadows.shadowOf(extra).getNextStartedActivity());
        }
    }

    @Test
    public void aQueryListsTheRecordsAndScrollingLoadsThePagesUntilTheLast() {
        RentHistoryActivity history = openRentHistory(ImageViewLoader.mSessionId);
        query(history, CARD, PERSONAL_ID, shownCode());
        Phone.waitFor(() -> rows(history) == 10);
        // The first page holds 10 records and the largest page offset is 20, which fits 23 records
        // in pages of ten.
        assertEquals(20, ((RentHistoryModel) history.getModel()).getMaxPagerOffset());
        ListView list = (ListView) history.findViewById(R.id.rent_history_list);
        // The texts of row 2 as shown, one line per field.
        assertEquals(List.of("租车时间：2016-03-03 08:50:00", "租车站点：钟楼站", "还车时间：2016-03-03 10:11:00",
                "还车站点：北大街站", "费用：1元"), Phone.texts(list.getAdapter().getView(2, null, list)));

        pullUpAtEnd(history);
        Phone.waitFor(() -> rows(history) == 20);
        pullUpAtEnd(history);
        // The pull-ups add pages of 10 and then 3, and loading is off again once the last page is
        // in.
        Phone.waitFor(() -> rows(history) == 23);
        CustomSwipeRefreshLayout layout = (CustomSwipeRefreshLayout) history.findViewById(R.id.swipe_container);
        assertFalse(layout.isLoading());
        pullUpAtEnd(history);
        // A pull-up past the last offset shows no_more_rent_history at once and loads nothing, so
        // the count stays 23 and loading stays off.
        assertEquals(history.getString(R.string.no_more_rent_history), ShadowToast.getTextOfLatestToast());
        Phone.idleFor(100);
        assertFalse(layout.isLoading());
        assertEquals(23, rows(history));
    }

    @Test
    public void emptyFieldsAreAskedForAndSendNothing() {
        RentHistoryActivity history = openRentHistory(ImageViewLoader.mSessionId);
        String code = shownCode();
        // Each case blanks one field, with a single space counting as blank, and names the string
        // resource of the expected toast.
        String[][] cases = { { "", PERSONAL_ID, code, "input_card_id" }, { CARD, " ", code, "input_personal_id" },
                { CARD, PERSONAL_ID, "", "input_verify_code" } };
        for (String[] c : cases) {
            query(history, c[0], c[1], c[2]);
            int id = history.getResources().getIdentifier(c[3], "string", history.getPackageName());
            assertEquals(history.getString(id), ShadowToast.getTextOfLatestToast());
            // The progress view is still hidden after the toast.
            assertEquals(View.GONE, history.findViewById(R.id.progress_container).getVisibility());
        }
    }

    @Test
    public void aWrongCodeFindsNoRecordsAndClearsTheEarlierOnes() {
        RentHistoryActivity history = openRentHistory(ImageViewLoader.mSessionId);
        query(history, CARD, PERSONAL_ID, shownCode());
        Phone.waitFor(() -> rows(history) == 10);
        // Picks a code that cannot equal the shown one.
        String wrong = shownCode().equals("0000") ? "1111" : "0000";
        query(history, CARD, PERSONAL_ID, wrong);
        Phone.waitForToast(R.string.get_rent_history_failed);
        // A failed query leaves no records and no footer, clearing even the earlier first page.
        assertEquals(0, rows(history));
        assertEquals(0, ((ListView) history.findViewById(R.id.rent_history_list)).getCount());
    }

    @Test
    public void tappingTheCaptchaLoadsANewOneAndPullDownEndsItsSpinner() {
        RentHistoryActivity history = openRentHistory(ImageViewLoader.mSessionId);
        String first = ImageViewLoader.mSessionId;
        // Tapping the captcha fetches a new one under a new session, and the servers hold a code
        // for it.
        history.findViewById(R.id.iv_verify_code).performClick();
        Phone.waitFor(() -> !first.equals(ImageViewLoader.mSessionId));
        assertNotEquals(null, shownCode());

        CustomSwipeRefreshLayout layout = (CustomSwipeRefreshLayout) history.findViewById(R.id.swipe_container);
        // onRefresh is called directly; the spinner starts at once and stops after a short idle.
        history.onRefresh();
        assertTrue(layout.isRefreshing());
        Phone.idleFor(100);
        assertFalse(layout.isRefreshing());
    }
}
