// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR), a paid cloud service that can't be
// reached here. Here: every request is answered, on the main thread, with an OCRError saying the
// service can't be reached.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

/**
 * The OCR client; the access token is always refused and nothing is recognised.
 */
public class OCR {

    private static final String UNREACHABLE = "OCR服务无法访问 (the OCR service can't be reached)";
    private static OCR sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OCR();
        }
        return sInstance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        fail(listener);
    }

    /** No licence is held, so this is null. */
    public String getLicense() {
        return null;
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        fail(listener);
    }

    private void fail(final OnResultListener<?> listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(UNREACHABLE));
            }
        });
    }
}
