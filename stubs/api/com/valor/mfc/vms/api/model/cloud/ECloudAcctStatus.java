/* Stand-in for the maker's API model library (not available): only the members this project calls. */
package com.valor.mfc.vms.api.model.cloud;

public enum ECloudAcctStatus {
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    PASSWORD_INVALID,
    NOT_REG,
    WAIT_FOR_REFRESH,
    REFRESHING,
    REFRESH_SUCCESS,
    REFRESH_FAILED,
    EXPIRED
}
