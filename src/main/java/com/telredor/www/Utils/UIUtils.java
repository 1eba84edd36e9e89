package com.telredor.www.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Process-wide helpers: the Application context, posting to the main thread, dp to px, and a
 * RecyclerView spacing decoration. MyApplication sets the context and handler in onCreate.
 */
public class UIUtils {

    private static Context sContext;
    private static Handler sHandler;

    public static void init(Context context, Handler handler) {
        sContext = context;
        sHandler = handler;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Runs the task at once when called on the main thread; otherwise posts it to the main
     * thread, so it runs later.
     */
    public static void runOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }

    public static int dip2px(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Adds space pixels above every item except the first, i.e. between rows.
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = space;
            }
        }
    }
}
