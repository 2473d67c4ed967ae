/*
 * Maps a numeric verification level to the verification modes it allows, through a stateless
 * singleton.
 */
package com.galnezo.reminderlist.features.user.account.verify;

import java.util.ArrayList;
import java.util.List;

public final class AvailableVerificationModes {
    public static final AvailableVerificationModes instance = new AvailableVerificationModes();

    private AvailableVerificationModes() {}

    /**
     * Each mode is added once its threshold is met. Null, 0 or a negative level gives an empty
     * list, 1 gives EMAIL_PIN, and 2 or more gives EMAIL_PIN then PASSWORD.
     */
    public final List<VerificationMode> availableModesFor(Integer verificationLevel) {
        List<VerificationMode> result = new ArrayList<>();
        if (verificationLevel == null) {
            return result;
        }
        if (verificationLevel.intValue() >= 1) {
            result.add(VerificationMode.EMAIL_PIN);
        }
        if (verificationLevel.intValue() >= 2) {
            result.add(VerificationMode.PASSWORD);
        }
        return result;
    }
}
