/*
 * Singleton that holds the product ids: the five AddOn keys, the addon_pack_all bundle id and
 * sub_lifetime.
 */
package com.galnezo.reminderlist.features.purchases;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ProductCatalog {
    public static final ProductCatalog instance = new ProductCatalog();

    private ProductCatalog() {}

    /**
     * Builds a new list on each call. sub_lifetime also appears in
     * SubscriptionIds.getAllSubscriptionIds.
     */
    public final List<String> getProductIds() {
        return CollectionsKt.listOf(
                "themes",
                "reminders",
                "organizer",
                "calendar",
                "repeating_tasks",
                "addon_pack_all",
                "sub_lifetime"
        );
    }
}
