/*
 * Shows a small badge in white on red over another view, and keeps it hidden until show() is
 * called. The constructor puts a FrameLayout in the target's place in its parent and moves the
 * target into it, with the badge stacked on top, so setBadgePosition can work on the badge's
 * FrameLayout params.
 */
package application.brent.com.rentbike.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge (e.g. "New") drawn over a target view. The target is wrapped in a FrameLayout
 * that takes its place, so the badge can sit on top of it.
 */
public class BadgeView extends TextView {
    /**
     * This is the only value setBadgePosition acts on; any other value leaves the badge at the
     * FrameLayout's default top-left.
     */
    public static final int POSITION_CENTER_RIGHT = 8;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setTextSize(10);
        setPadding(6, 0, 6, 0);
        setVisibility(View.GONE);

        // The target must already sit in a ViewGroup, since a target with no parent makes the next
        // call throw. The index and params are read before removal so the wrapper takes the same
        // slot and size.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(container, index, params);
    }

    /**
     * The cast holds because the constructor adds the badge to a FrameLayout.
     */
    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (position == POSITION_CENTER_RIGHT) {
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            params.rightMargin = 16;
        }
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
