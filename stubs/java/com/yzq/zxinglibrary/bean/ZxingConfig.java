// Stand-in for the yzq zxing scanner library (com.yzq.zxinglibrary.bean.ZxingConfig), which is
// not served. Here: the scanner settings the app passes in the intent extra "zxingConfig"; the
// stand-in scanner has no camera, so they change nothing.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Scanner settings: sound, vibration, barcode decoding, frame colours and scan area.
 */
public class ZxingConfig implements Serializable {

    private boolean mPlayBeep;
    private boolean mShake;
    private boolean mDecodeBarCode;
    private int mReactColor;
    private int mFrameLineColor;
    private int mScanLineColor;
    private boolean mFullScreenScan;

    public void setPlayBeep(boolean playBeep) {
        mPlayBeep = playBeep;
    }

    public void setShake(boolean shake) {
        mShake = shake;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        mDecodeBarCode = decodeBarCode;
    }

    public void setReactColor(int reactColor) {
        mReactColor = reactColor;
    }

    public void setFrameLineColor(int frameLineColor) {
        mFrameLineColor = frameLineColor;
    }

    public void setScanLineColor(int scanLineColor) {
        mScanLineColor = scanLineColor;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        mFullScreenScan = fullScreenScan;
    }
}
