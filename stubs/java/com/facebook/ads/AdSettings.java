// Stand-in for Facebook Audience Network's settings: records the data processing options.
package com.facebook.ads;

public class AdSettings {
    public static String[] dataProcessingOptions;
    public static int country;
    public static int state;

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int countryCode, int stateCode) {
        dataProcessingOptions = options;
        country = countryCode;
        state = stateCode;
    }
}
