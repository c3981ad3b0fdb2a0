/*
 * Stand-in for LeanCloud's AVException (the SDK is not served by any registry): the error that the
 * local replacement hands to callbacks, with a code and a message.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    /**
     * Only four codes are defined here, while LeanCloud's `AVException` declares many more.
     */
    public static final int OTHER_CAUSE = -1;
    public static final int NOT_INITIALIZED = 0;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int SCRIPT_ERROR = 141;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
