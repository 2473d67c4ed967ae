/*
 * Banner is an immutable value that holds a banner's id, texts, action and type. Content and CTA
 * default to empty messages, the action defaults to NO_ACTION and the type to PROMOTIONS. Equality
 * compares all six fields, and the hash code is built from the same six fields.
 */
package com.galnezo.reminderlist.banners

import app.theme.SnackbarMessage
import app.theme.fromCharSequence

class Banner(
    val id: String,
    val title: SnackbarMessage,
    val content: SnackbarMessage = fromCharSequence(""),
    val cta: SnackbarMessage = fromCharSequence(""),
    val action: BannerActionType = BannerActionType.NO_ACTION,
    val type: BannerType = BannerType.PROMOTIONS,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Banner) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (cta != other.cta) return false
        if (action != other.action) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Each field is folded in as result = 31 * result + field hash, in the same field order that
     * equals checks, so banners that are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + cta.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "Banner(id=$id, title=$title, content=$content, cta=$cta, action=$action, type=$type)"
    }
}
