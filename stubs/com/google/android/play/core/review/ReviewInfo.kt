// Stand-in for com.google.android.play:review (see ReviewManager.kt).
package com.google.android.play.core.review

/**
 * The handle of a granted review request; the stand-in never grants one.
 */
abstract class ReviewInfo
