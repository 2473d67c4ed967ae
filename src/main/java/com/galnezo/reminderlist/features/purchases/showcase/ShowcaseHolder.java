/*
 * Singleton with a private constructor and no state or behaviour.
 */
package com.galnezo.reminderlist.features.purchases.showcase;

public final class ShowcaseHolder {

    public static final ShowcaseHolder INSTANCE = new ShowcaseHolder();

    private ShowcaseHolder() {
    }

}
