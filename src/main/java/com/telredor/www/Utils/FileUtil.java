package com.telredor.www.Utils;

import android.content.Context;
import java.io.File;

/**
 * Where the licence photo is saved. The file is the same whichever Context is passed.
 */
public class FileUtil {

    public static File getSaveFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "pic.jpg");
    }
}
