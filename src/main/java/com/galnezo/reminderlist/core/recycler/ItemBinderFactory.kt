package com.galnezo.reminderlist.core.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * Builds the row types of a [BinderAdapter].
 */
internal object ItemBinderFactory {

    internal fun create(
        layoutRes: Int,
        itemType: KClass<*>,
        onCreate: (itemView: View, holder: RecyclerView.ViewHolder) -> Unit,
        onBind: (itemView: View, items: List<Any>, position: Int) -> Unit,
    ): ItemBinder {
        return ItemBinder(layoutRes, itemType, onCreate, onBind)
    }

    internal fun createBindOnly(
        layoutRes: Int,
        itemType: KClass<*>,
        onBind: (itemView: View, items: List<Any>, position: Int) -> Unit,
    ): ItemBinder {
        // onCreate falls back to doing nothing.
        return ItemBinder(layoutRes, itemType, onBind = onBind)
    }

    /**
     * [create] for row callbacks that read the items as nullable ([bindView] runs once per
     * inflated view, [bindData] on every bind).
     */
    @JvmName("createWithData")
    internal fun create(
        layoutRes: Int,
        itemType: KClass<*>,
        bindView: (view: View, holder: RecyclerView.ViewHolder) -> Unit,
        bindData: (view: View, data: List<Any?>, index: Int) -> Unit,
    ): ItemBinder = ItemBinder(layoutRes, itemType, bindView, bindData)

    /** [createBindOnly] under the name the list rows call it by. */
    internal fun createSimple(
        layoutRes: Int,
        itemType: KClass<*>,
        bindData: (view: View, data: List<Any>, index: Int) -> Unit,
    ): ItemBinder = createBindOnly(layoutRes, itemType, bindData)
}
