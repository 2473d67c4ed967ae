/*
 * Holds a board list's id, title and optional color string, with equality and hashing over all
 * three fields and a color value parsed by ColorResolver.
 */
package com.galnezo.reminderlist.features.board

import app.theme.ColorResolver

/**
 * Transfer object for basic info about board list.
 */
class BoardListName(private val id: String, val title: String, val color: String?) {

    /**
     * Null when color is null; otherwise parsed on first read and then cached for this instance.
     */
    val colorValue by lazy {
        color?.let { ColorResolver.parseColor(it) }
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is BoardListName && id == other.id && title == other.title && color == other.color
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (color?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BoardListName(id=$id, title=$title, color=$color)"
    }

}
