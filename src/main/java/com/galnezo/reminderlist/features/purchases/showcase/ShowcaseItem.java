/*
 * Immutable value of three int fields, icon, title and subtitle, which equality, hashing and the
 * text form all use.
 */
package com.galnezo.reminderlist.features.purchases.showcase;

public final class ShowcaseItem {

    public ShowcaseItem(int icon, int title, int subtitle) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getSubtitle() {
        return this.subtitle;
    }

    public final int getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Two items are equal only when they are the same class and all three ints match.
        if (!(other instanceof ShowcaseItem) ||
            this.icon != ((ShowcaseItem) other).icon ||
            this.title != ((ShowcaseItem) other).title ||
            this.subtitle != ((ShowcaseItem) other).subtitle) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash, e.g. icon 1, title 2, subtitle 3 gives (1*31+2)*31+3 =
        // 1026; ints may overflow and wrap, which is harmless for hashing.
        return (((this.icon * 31 + this.title) * 31) + this.subtitle);
    }

    @Override
    public String toString() {
        return "ShowcaseItem(icon=" + this.icon + ", title=" + this.title + ", subtitle=" + this.subtitle + ")";
    }

    private final int icon;
    private final int title;
    private final int subtitle;
}
