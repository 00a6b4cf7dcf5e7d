// Stand-in for the OneTrust headless SDK (not served by a registry): the result of startSDK.
package com.onetrust.otpublishers.headless.Public.Response;

public class OTResponse {

    private final String responseType;
    private final int responseCode;
    private final String responseMessage;
    private final String responseData;

    public OTResponse(String responseType, int responseCode, String responseMessage, String responseData) {
        this.responseType = responseType;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseData = responseData;
    }

    public String getResponseData() {
        return responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return responseType + " " + responseCode + ": " + responseMessage;
    }
}
