/*
 * Lays out a row of tag badges and reuses their holders as the bound list changes size. The
 * constructor reads styled attributes once to pick the badge style and to add an optional tag icon
 * and add-tag button. bindTags then resizes the holders to the tag count and binds each one by
 * index.
 */
package com.galnezo.reminderlist.features.tags

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView
import app.theme.dpToPx
import app.theme.setTint
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.TagStyle.NORMAL
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.widgets.FlexView

class BadgeFlexView : FlexView {


    /**
     * Each badge copies this value when it is created, so badges made before it is assigned keep
     * the old value. The Boolean is true for the remove button and false for a tap on the badge.
     */
    var tagCallback: ((MiniTag, Boolean) -> Unit)? = null

    private val badges = mutableListOf<BadgeViewHolder>()
    private var badgeType = NORMAL

    var addTagCallback: () -> Unit = {}

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        attrs?.also {
            context.obtainStyledAttributes(it, R.styleable.BadgeFlexView).apply {
                // A missing attribute yields -1, which typeFromCode maps to the NORMAL fallback.
                badgeType = BadgeTypes.typeFromCode(getInt(R.styleable.BadgeFlexView_badgeType, -1), NORMAL)

                val hasTagIcon = getBoolean(R.styleable.BadgeFlexView_badgeHasTagIcon, false)

                if (hasTagIcon) {
                    val tagIcon = AppCompatImageView(context)
                    tagIcon.setPaddingRelative(0, 0, tagIcon.dpToPx(8), 0)
                    tagIcon.setTint(R.attr.primaryTextColor)
                    tagIcon.setImageResource(R.drawable.ic_menu_tag_theme_24dp)
                    addItem(tagIcon)
                }

                showAddTag = getBoolean(R.styleable.BadgeFlexView_addableBadge, false)

                if (showAddTag) {
                    val cta = LayoutInflater.from(context).inflate(R.layout.tags_container_add_tag_cta_layout, this@BadgeFlexView, false)
                    addItem(cta)
                    // The lambda reads addTagCallback on each click, so assigning it after
                    // construction still takes effect.
                    cta.setOnClickListener { addTagCallback() }
                }

                recycle()
            }
        }

        if (isInEditMode) {
            bindTags(listOf(MiniTag("", null, "tag", null)))
        }
    }

    /**
     * Secondary constructor bodies run after property initializers, so this false does not
     * overwrite the attribute value set above.
     */
    private var showAddTag = false
    private val tagHelper = TagChipStyler(context)


    private fun createBadge(): BadgeViewHolder = BadgeViewHolder(context, this, badgeType, tagHelper, tagCallback)


    /**
     * Trims from the end and appends new holders, reusing the existing ones in order; for example,
     * 3 badges with size 1 removes the last two.
     */
    private fun resizeBadges(size: Int) {
        while (badges.size > size) {
            removeView(badges.removeAt(badges.size - 1).getView())
        }

        while (badges.size < size) {
            val item = createBadge()
            badges.add(item)
            addView(item.getView())
        }
    }


    fun bindTags(tags: List<MiniTag>) {

        resizeBadges(tags.size)

        badges.forEachIndexed { index, item ->
            item.bind(tags[index])
        }

        // Passes false to show only when there is neither a tag nor an add button.
        show(showAddTag || tags.isNotEmpty())
    }


}
