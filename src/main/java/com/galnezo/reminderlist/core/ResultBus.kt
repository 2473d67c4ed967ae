/*
 * Passes results between screens by string name, with one Pub per name created on the first post
 * or subscribe, whichever comes first. The companion holds two lazily built buses, and most of its
 * helpers, including getTimelineBusLazy and instance, return the default one. The timeline bus is
 * reached only through timelineBus and the clearing helpers. Cancelled results are filtered out
 * before subscribers see them, and dropUntaken discards publishers that no one has subscribed to.
 */
package com.galnezo.reminderlist.core

import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.pubsub.Pub

/**
 * 按结果名称发布和订阅结果
 * */
class ResultBus {

    companion object {

        private val busLazy = lazy { ResultBus() }
        private val timelineBusLazy = lazy { ResultBus() }

        fun timelineBus() = timelineBusLazy.value

        fun defaultBus() = busLazy.value

        // Its callers post results that are read on the default bus (nothing subscribes to timelineBus).
        fun getTimelineBusLazy() = defaultBus()

        val instance: ResultBus
            get() = defaultBus()

        fun instance() = defaultBus()

        /**
         * Same as clearPending, under another name.
         */
        fun clearPendingResults() = clearPending()

        fun clearTimelineBus() = timelineBus().dropUntaken()

        /**
         * 发布刷新 `timeline` 的事件
         * */
        fun updateTimeline() {
            // Subscribers must use this exact name, with a space, while restartTimeline uses an
            // underscore.
            defaultBus().postResult("update timeline", true.wrap())
        }

        /**
         * 发布重启 `timeline` 的事件
         * */
        fun restartTimeline() {
            defaultBus().postResult("restart_timeline", true.wrap())
        }

        /**
         * Drops the results that no subscriber has taken, on both buses, so they never reach a
         * screen created later.
         */
        fun clearPending() {
            defaultBus().dropUntaken()
            timelineBus().dropUntaken()
        }
    }

    /**
     * Maps result names to their publishers, and an entry stays until cancelResult or dropUntaken
     * removes it.
     */
    private val pendingResults = hashMapOf<String, Pub<ResultValue<Any>>>()

    /**
     * Replaces any entry under the same name, and callers only reach it after a lookup miss.
     */
    private fun registerResult(result: String): Pub<ResultValue<Any>> {
        val publisher = Pub<ResultValue<Any>>(1)
        pendingResults[result] = publisher

        return publisher
    }

    /**
     * 取消结果, 如果没有订阅者就直接关闭发布者
     * */
    fun cancelResult(result: String) {
        // An unknown name does nothing. With subscribers, a ResultCancelled marker is published
        // and later filtered out in subscribe, so the entry stays. Without subscribers, the entry
        // is removed and closed.
        pendingResults[result]?.let {
            if (it.hasSubscribers()) {
                it.publish(ResultCancelled.wrap())
            } else { // 如果没有订阅者, 就把发布者关闭
                pendingResults.remove(result)?.close()
            }
        }
    }

    private fun dropUntaken() {
        // filter copies the matching entries into a list first, so removing from the map
        // afterwards doesn't break the iteration.
        pendingResults.entries.filter { !it.value.hasSubscribers() }.forEach {
            pendingResults.remove(it.key)
            it.value.close()
        }
    }

    /**
     * Posting before anyone subscribes registers the publisher, so a later subscribe attaches to
     * that same Pub.
     */
    fun postResult(result: String, value: ResultValue<Any>) {
        (pendingResults[result] ?: registerResult(result)).publish(value)
    }

    fun post(result: String, value: ResultValue<Any>) = postResult(result, value)

    fun publish(result: String, value: ResultValue<Any>) = postResult(result, value)

    fun subscribe(result: String, subscription: (Any) -> Unit): () -> Unit {
        val publisher = (pendingResults[result] ?: registerResult(result))

        return publisher.subscribe {
            // Checks the wrapped value, so a cancel marker never reaches the callback.
            if (it.value !is ResultCancelled) {
                subscription(it.value)
            }
        }
    }
}
