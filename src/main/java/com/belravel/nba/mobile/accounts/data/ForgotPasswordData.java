package com.belravel.nba.mobile.accounts.data;

/**
 * What the user entered in the password recovery steps.
 */
public class ForgotPasswordData {

    private String userPinEntry;

    public String getUserPinEntry() {
        return userPinEntry;
    }

    public void setUserPinEntry(String userPinEntry) {
        this.userPinEntry = userPinEntry;
    }
}
