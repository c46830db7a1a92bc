// Stand-in for the licensing library's expansion-file policy. The licence server refuses, so no
// response ever names an expansion file.
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {
    public static final int MAIN_FILE_URL_INDEX = 0;

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public String getExpansionURL(int index) {
        return null;
    }

    public String getExpansionFileName(int index) {
        return null;
    }

    public long getExpansionFileSize(int index) {
        return -1;
    }
}
