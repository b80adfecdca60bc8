/*
 * Detects a secret sequence of taps by mapping each touch on a view to one of nine grid zones and
 * matching it against the next expected zone. A hit advances currentKeyIndex, a miss or a gap of
 * over one second resets it, and finishing the whole sequence calls the listener and starts over.
 */
package application.brent.com.rentbike.secret;

import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class SecretKeyTrigger implements View.OnTouchListener {

	public static enum CLICK_AREA {
		LEFT_TOP, LEFT_MIDDLE, LEFT_BOTTOM, MIDDLE_TOP, MIDDLE_MIDDLE, MIDDLE_BOTTOM, RIGHT_TOP, RIGHT_MIDDLE, RIGHT_BOTTOM
	}

	/**
	 * Indexed [column][row] on a 5x5 grid, so only the outer fifth on each side is an edge zone
	 * and the middle three fifths merge into one.
	 */
	private static CLICK_AREA[][] area_map = {
			{ CLICK_AREA.LEFT_TOP, CLICK_AREA.LEFT_MIDDLE, CLICK_AREA.LEFT_MIDDLE, CLICK_AREA.LEFT_MIDDLE, CLICK_AREA.LEFT_BOTTOM },
			{ CLICK_AREA.MIDDLE_TOP, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_BOTTOM },
			{ CLICK_AREA.MIDDLE_TOP, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_BOTTOM },
			{ CLICK_AREA.MIDDLE_TOP, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_MIDDLE, CLICK_AREA.MIDDLE_BOTTOM },
			{ CLICK_AREA.RIGHT_TOP, CLICK_AREA.RIGHT_MIDDLE, CLICK_AREA.RIGHT_MIDDLE, CLICK_AREA.RIGHT_MIDDLE, CLICK_AREA.RIGHT_BOTTOM },
			};

	private Vector<CLICK_AREA> secretKeyTriggers;

	private long lastTouchTime = -1;
	private int currentKeyIndex = 0;
	private SecretKeyTriggerListener listener;

	public SecretKeyTrigger(Vector<CLICK_AREA> keyTriggers, SecretKeyTriggerListener listener) {
		this.secretKeyTriggers = keyTriggers;
		this.listener = listener;
	}

	/**
	 * Touches on or past any edge fall back to LEFT_TOP. Example: width 500 and xLoc 120 give
	 * ceil(1.2) - 1 = 1, a middle column.
	 */
	private CLICK_AREA calculateAreaCode(int width, int height, int xLoc, int yLoc) {
		if (xLoc >= width || yLoc >= height || xLoc <= 0 || yLoc <= 0) {
			return CLICK_AREA.LEFT_TOP;
		}
		Double x = Math.ceil(xLoc * 1.0 * area_map.length / width) - 1;
		Double y = Math.ceil(yLoc * 1.0 * area_map.length / height) - 1;
		return area_map[x.intValue()][y.intValue()];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs for every event the view delivers, moves and lifts included, since the action is
		// not checked.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastTouchTime) > 1000) {
			currentKeyIndex = 0;
		}

		lastTouchTime = currentTime;
		// The expected zone is read before any check, so the key sequence must hold at least one
		// entry.
		CLICK_AREA currentArea = secretKeyTriggers.elementAt(currentKeyIndex);
		if (currentArea == calculateAreaCode(v.getWidth(), v.getHeight(), (int) event.getX(), (int) event.getY())) {
			currentKeyIndex++;
		} else {
			currentKeyIndex = 0;
		}

		if (currentKeyIndex == secretKeyTriggers.size()) {
			listener.onSecretKeyTriggered();
			currentKeyIndex = 0;
		}

		// Returns false so the touch is not consumed and the view's own handling still runs.
		return false;
	}
}
