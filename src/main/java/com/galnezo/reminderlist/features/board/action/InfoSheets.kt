package com.galnezo.reminderlist.features.board.action

import com.galnezo.reminderlist.widgets.infosheet.InfoBottomSheet

/** [InfoBottomSheet.show] with the header ([subject]), its lines ([infoList]) and the button text ([prompt]). */
fun InfoBottomSheet.show(subject: String, infoList: List<CharSequence>, prompt: String?) =
    show(header = subject, content = infoList, cta = prompt)
