/*
 * An immutable value that holds a parsed flag and three int colours for background, foreground and
 * stroke. Equality, hashing and the string form all use the same four fields, so two instances
 * built from the same values behave as one key in a map or set.
 */
package com.galnezo.reminderlist.features.tags.colors;

public final class TagColors {
    private final boolean parsed;
    private final int backgroundColor;
    private final int foregroundColor;
    private final int strokeColor;

    public TagColors(boolean parsed, int backgroundColor, int foregroundColor, int strokeColor) {
        this.parsed = parsed;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.strokeColor = strokeColor;
    }

    public final boolean getParsed() {
        return parsed;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final int getForegroundColor() {
        return foregroundColor;
    }

    public final int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TagColors)) {
            return false;
        }
        TagColors that = (TagColors) other;
        return parsed == that.parsed
                && backgroundColor == that.backgroundColor
                && foregroundColor == that.foregroundColor
                && strokeColor == that.strokeColor;
    }

    @Override
    public int hashCode() {
        // Starts at 1 when parsed is true and 0 otherwise, then folds in each colour with the
        // factor 31. For example, parsed true with all colours 0 gives 29791. Int overflow wraps
        // silently, which does not matter for a hash.
        int result = parsed ? 1 : 0;
        result = (result * 31) + backgroundColor;
        result = (result * 31) + foregroundColor;
        return (result * 31) + strokeColor;
    }

    @Override
    public String toString() {
        return "TagColors(parsed=" + parsed + ", backgroundColor=" + backgroundColor
                + ", foregroundColor=" + foregroundColor + ", strokeColor=" + strokeColor + ")";
    }
}
