package com.galnezo.reminderlist.features.bookmarks.detail

/**
 * Extra arguments a BookmarkScreenKey may carry. No caller passes any yet and the key does not
 * parcel them.
 */
class BookmarkArgs
