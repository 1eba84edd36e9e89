// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OnResultListener), a paid cloud service that
// can't be reached here. Here: the callback of the stand-in OCR calls.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/**
 * Receives the result of an OCR call, or its error.
 */
public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
