/*
 * Builds TopSheetDialog instances around a caller's layout. Both methods inflate a container, then
 * add the caller's layout followed by the puller view into its bottomsheet_container child. The
 * container becomes the dialog's content at full width and wrapped height, with the top-sheet
 * animation style and cancel on outside touch. The two methods differ only in which container
 * layout they use.
 */
package com.galnezo.reminderlist.widgets.topsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.annotation.LayoutRes
import com.galnezo.reminderlist.R

object TopSheetFactory {

    fun createTopSheet(context: Context, @LayoutRes resId: Int): TopSheetDialog {
        val inflater = LayoutInflater.from(context)
        // Because it is inflated without a parent, its root layout params are not kept, and the
        // params passed to setContentView apply instead.
        val scrollView =
            inflater.inflate(R.layout.topsheet_content_container, null)
        val parent = scrollView.findViewById<ViewGroup>(R.id.bottomsheet_container)
        inflater.inflate(resId, parent, true)
        inflater.inflate(R.layout.bottomsheet_puller_view, parent, true)
        return TopSheetDialog(context, R.style.TopSheetDialogTheme).apply {
            window?.attributes?.windowAnimations = R.style.TopSheet_DialogAnimation
            setContentView(scrollView, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            setCanceledOnTouchOutside(true)
        }
    }

    fun createNoScrollTopSheet(context: Context, @LayoutRes resId: Int): TopSheetDialog {
        val inflater = LayoutInflater.from(context)
        val container =
            inflater.inflate(R.layout.topsheet_no_scroll_content_container, null)
        val parent = container.findViewById<ViewGroup>(R.id.bottomsheet_container)
        inflater.inflate(resId, parent, true)
        inflater.inflate(R.layout.bottomsheet_puller_view, parent, true)
        return TopSheetDialog(context, R.style.TopSheetDialogTheme).apply {
            window?.attributes?.windowAnimations = R.style.TopSheet_DialogAnimation
            setContentView(container, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            setCanceledOnTouchOutside(true)
        }
    }
}
