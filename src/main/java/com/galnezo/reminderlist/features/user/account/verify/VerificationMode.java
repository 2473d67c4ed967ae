/*
 * Lists the verification modes, each holding a numeric code and the Android string and drawable
 * resource ids for its title and icon.
 */
package com.galnezo.reminderlist.features.user.account.verify;

import com.galnezo.reminderlist.R;

public enum VerificationMode {
    /**
     * Codes are set by hand and do not follow ordinal: PASSWORD has ordinal 0 but code 1.
     */
    PASSWORD(1, R.string.verification_mode_password, R.drawable.ic_lock_black_24dp),
    EMAIL_PIN(2, R.string.verification_mode_email_pin, R.drawable.ic_email_black_24dp),
    /**
     * UNKNOWN is what fromCode returns for any unmatched code, and its title and icon ids are 0
     * rather than real resources.
     */
    UNKNOWN(0, 0, 0);

    private final int code;
    private final int titleRes;
    private final int iconRes;

    VerificationMode(int code, int titleRes, int iconRes) {
        this.code = code;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public final int getCode() {
        return code;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getIconRes() {
        return iconRes;
    }
}
