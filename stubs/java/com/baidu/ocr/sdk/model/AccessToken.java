// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.AccessToken), a paid cloud service that
// can't be reached here. The stand-in never grants a token, so none is ever made.
package com.baidu.ocr.sdk.model;

/**
 * An access token of the OCR service.
 */
public class AccessToken {

    private String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }
}
