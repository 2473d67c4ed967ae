package com.galnezo.reminderlist.core

/** A value posted on the [ResultBus] under a result name. */
class ResultValue<T>(val value: T)

/** Published in place of a value when a result is cancelled; subscribers never receive it. */
object ResultCancelled
