// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.OcrResponseResult), a paid cloud
// service that can't be reached here. The stand-in never recognises anything, so none is made.
package com.baidu.ocr.sdk.model;

/**
 * A recognition result as the service's JSON text.
 */
public class OcrResponseResult {

    private String mJsonRes;

    public String getJsonRes() {
        return mJsonRes;
    }
}
