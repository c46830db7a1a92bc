// Stand-in for the licensing library's obfuscator of stored responses; no response is stored here.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
