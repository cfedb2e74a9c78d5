/*
 * Lists the SDK's error cases, each pairing a fixed numeric code with an English message for
 * callers. The codes fall into bands by their hundreds digit: 10xx, 11xx, 12xx and 13xx.
 */
package com.ralrilor.app.paylibrary;

public enum  SDKError {

    /**
     * The sdk exception code
     */
    NOT_INIT(1001, "SDK is not initialized,call \"initSdk\" first!"),
    EXCEPTION(1000, "an exception has occurred"),

    /**
     * The provider exception code
     */
    NO_MATERIAL(1101, "no material need cache"),
    TIME_LEFT_COUNTDOWN_CANCEL(1201, "cancel time left countdown"),
    TIME_LEFT_COUNTDOWN_INVALID(1202, "time left countdown is invalid,not support or finished"),
    PAY_ERROR(1301, "an error has occurred when paying"),
    PAY_ERROR_UNKNOWN(1302, "an unknown error has occurred when paying"),

    /**
     * Declared after the payment codes but numbered 1002, so declaration order and ordinal() do
     * not follow code order.
     */
    TOKEN_INVALID(1002, "token is expired"),
    DOWNLOAD_FAIL(1102, "download failed for unknown reason")
    ;


    private String message;

    private int code;

    SDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

}
