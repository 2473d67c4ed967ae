/*
 * Contract for updating, saving and validating a repeating task. Each method takes a Continuation
 * last and returns Object, the Java-side form of a Kotlin suspending call. Update and save yield a
 * Pair of task and String, and validate yields a Pair of Boolean and String.
 */
package com.galnezo.reminderlist.features.task.repeating.details;

import com.galnezo.reminderlist.core.db.entity.MiniTag;
import com.galnezo.reminderlist.core.db.repository.TaskEntity;
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2;

import java.util.Set;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

public interface RepeatingTaskRepository {
    Object updateRepeatingTask(TaskEntity taskEntity, Set<MiniTag> tags, Set<MiniTag> removedTags, boolean rebalanceProgressRequested, Continuation<? super Pair<RepeatingTask2, String>> continuation);

    Object saveRepeatingTask(RepeatingTask2 newRepeatingTask, Set<MiniTag> tags, Continuation<? super Pair<RepeatingTask2, String>> continuation);

    Object validateRepeatingTask(RepeatingTask2 repeatingTask, Continuation<? super Pair<Boolean, String>> continuation);
}
