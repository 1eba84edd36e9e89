// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.OcrRequestParams), a paid cloud service
// that can't be reached here. Here: names the image to recognise.
package com.baidu.ocr.sdk.model;

import java.io.File;

/**
 * The parameters of a recognition request: the image file.
 */
public class OcrRequestParams {

    private File mImageFile;

    public void setImageFile(File imageFile) {
        mImageFile = imageFile;
    }
}
