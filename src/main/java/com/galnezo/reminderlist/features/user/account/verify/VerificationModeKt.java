/*
 * Turns a stored numeric code back into a VerificationMode, the reverse of getCode: 1 gives
 * PASSWORD, 2 gives EMAIL_PIN, and any other value, 0 included, gives UNKNOWN.
 */
package com.galnezo.reminderlist.features.user.account.verify;

public final class VerificationModeKt {

    public static final VerificationMode fromCode(int code) {
        switch (code) {
            case 1:
                return VerificationMode.PASSWORD;
            case 2:
                return VerificationMode.EMAIL_PIN;
            default:
                return VerificationMode.UNKNOWN;
        }
    }
}
