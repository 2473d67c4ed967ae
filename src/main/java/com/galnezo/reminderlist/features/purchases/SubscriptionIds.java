/*
 * Singleton with two fixed lists of subscription ids. The paid list equals the full list without
 * sub_lifetime.
 */
package com.galnezo.reminderlist.features.purchases;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class SubscriptionIds {
    public static final SubscriptionIds instance = new SubscriptionIds();

    private SubscriptionIds() {}

    public final List<String> getPaidSubscriptionIds() {
        return CollectionsKt.listOf("sub_monthly", "sub_yearly");
    }

    /**
     * Includes sub_lifetime, which ProductCatalog also lists, so that id appears in both sets.
     */
    public final List<String> getAllSubscriptionIds() {
        return CollectionsKt.listOf("sub_lifetime", "sub_monthly", "sub_yearly");
    }
}
