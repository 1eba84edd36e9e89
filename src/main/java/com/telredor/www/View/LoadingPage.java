/*
 * Three fixed children are added in the constructor (spinner, error text, empty text), and the
 * success view is added on the first successful load and kept for later loads. Only one child is
 * visible at a time, because show() hides every other child. Subclasses supply onLoad(), which
 * runs off the main thread, and onCreateSuccessView(), which runs on it.
 */
package com.telredor.www.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telredor.www.Utils.UIUtils;

/**
 * A page that shows a spinner while subclasses load their data on a background thread, then the
 * success, error or empty view for the result.
 */
public abstract class LoadingPage extends FrameLayout {

    public enum ResultState {
        STATE_SUCCESS, STATE_ERROR, STATE_EMPTY
    }

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private View mSuccessView;

    public LoadingPage(Context context) {
        super(context);
        mLoadingView = new ProgressBar(context);
        mErrorView = createTextView(context, "加载失败");
        mEmptyView = createTextView(context, "暂无数据");
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mErrorView);
        addView(mEmptyView);
        // Starting on the spinner keeps the error and empty texts hidden until loadData() reports
        // a result.
        show(mLoadingView);
    }

    private TextView createTextView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Shows the spinner, runs onLoad() on a new thread, then shows the view for its result on
     * the main thread.
     */
    public void loadData() {
        show(mLoadingView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the new thread, so onLoad() must not touch views. Its result is
                // handed to the main thread through runOnUIThread.
                final ResultState state = onLoad();
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        showState(state);
                    }
                });
            }
        }).start();
    }

    /**
     * Only SUCCESS and EMPTY are checked, so any other value, including null, falls through to the
     * error view.
     */
    private void showState(ResultState state) {
        if (state == ResultState.STATE_SUCCESS) {
            // The success view is built once, on the first success, and reused after that, so
            // onCreateSuccessView() is not called again on a reload.
            if (mSuccessView == null) {
                mSuccessView = onCreateSuccessView();
                addView(mSuccessView);
            }
            show(mSuccessView);
        } else if (state == ResultState.STATE_EMPTY) {
            show(mEmptyView);
        } else {
            show(mErrorView);
        }
    }

    private void show(View view) {
        // The loop walks every child, including a success view added later, and makes each one
        // GONE unless it is the given view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
    }

    public abstract View onCreateSuccessView();

    public abstract ResultState onLoad();
}
