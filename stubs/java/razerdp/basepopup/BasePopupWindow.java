// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow), which is not served for the
// support library. Here: the content view is made in the constructor, and the popup is shown
// centred over the activity in front (found by ActivityTracker, since callers pass the
// application context), on a dimmed full-screen dialog, with the show animation.
package razerdp.basepopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * A popup whose content comes from {@link #onCreateContentView()}, called during construction so
 * that subclasses' fields are set right after {@code new}. A tap outside the content or Back
 * closes it; {@link #dismiss()} closes it at once (the dismiss animation is not played).
 */
public abstract class BasePopupWindow {

    private static final String TAG = "BasePopupWindow";

    private final Context mContext;
    private final View mContentView;
    private boolean mBlurBackground;
    private Dialog mDialog;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
    }

    /** Makes the popup's content; usually returns {@link #createPopupById(int)}. */
    public abstract View onCreateContentView();

    protected abstract Animation onCreateShowAnimation();

    protected abstract Animation onCreateDismissAnimation();

    /**
     * Inflates a layout with the front activity's inflater (so AppCompat views inflate), keeping
     * the layout's own width and height.
     */
    public View createPopupById(int layoutResId) {
        Activity activity = ActivityTracker.getTopActivity();
        Context context = activity != null ? activity : mContext;
        return LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
    }

    /** A scale from the centre, growing when showing and shrinking when dismissing. */
    public Animation getDefaultScaleAnimation(boolean in) {
        float from = in ? 0f : 1f;
        float to = in ? 1f : 0f;
        Animation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    /** Nothing is blurred here; the background is dimmed a little more instead. */
    public void setBlurBackgroundEnable(boolean blur) {
        mBlurBackground = blur;
    }

    public void showPopupWindow() {
        Activity activity = ActivityTracker.getTopActivity();
        if (activity == null) {
            Log.w(TAG, "no activity in front, the popup is not shown");
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        FrameLayout backdrop = new FrameLayout(activity);
        backdrop.setBackgroundColor(mBlurBackground ? 0x99000000 : 0x66000000);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        FrameLayout.LayoutParams params;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            params = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else if (lp != null) {
            params = new FrameLayout.LayoutParams(lp);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER;
        // Taps on the content must not reach the backdrop.
        mContentView.setClickable(true);
        backdrop.addView(mContentView, params);

        mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(backdrop);
        mDialog.show();
        Animation animation = onCreateShowAnimation();
        if (animation != null) {
            mContentView.startAnimation(animation);
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
