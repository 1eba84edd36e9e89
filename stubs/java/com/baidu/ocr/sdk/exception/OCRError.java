// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.exception.OCRError), a paid cloud service
// that can't be reached here. Here: the error every stand-in OCR call answers with.
package com.baidu.ocr.sdk.exception;

/**
 * An OCR failure with a message.
 */
public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
