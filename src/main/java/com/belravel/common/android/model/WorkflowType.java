package com.belravel.common.android.model;

/**
 * Account workflows, named in the sign-in config by these constant names.
 */
public enum WorkflowType {
    BELRAVEL_LOGIN,
    BELRAVEL_REGISTER
}
