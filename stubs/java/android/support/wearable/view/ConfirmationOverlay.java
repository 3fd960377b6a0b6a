// Stands in for the Wear support library's android.support.wearable.view.ConfirmationOverlay,
// which is not served here: showOn adds a plainly visible "Success" or "Failure" view on top of
// the activity's window (no animation).
package android.support.wearable.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ConfirmationOverlay {
    public static final int SUCCESS_ANIMATION = 0;
    public static final int FAILURE_ANIMATION = 1;

    private int type = SUCCESS_ANIMATION;

    public ConfirmationOverlay setType(int type) {
        this.type = type;
        return this;
    }

    public void showOn(Activity activity) {
        boolean success = type != FAILURE_ANIMATION;
        TextView view = new TextView(activity);
        view.setText(success ? "\u2713 Success" : "\u2717 Failure");
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(success ? 0xE0008000 : 0xE0B00020);
        view.setGravity(Gravity.CENTER);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
