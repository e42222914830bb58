// Stand-in for DU ads' AdErrorInfo (the DU SDK is not served): an error code and message.
package com.duapps.ad;

public class AdErrorInfo {
    private final int code;
    private final String message;

    public AdErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }
}
