/*
 * Turns Google Drive API calls into results the backup code can use. retryCall runs a call again
 * when it fails, and mapException turns an exception into a BackupErrorType. DriveSyncClient wraps
 * its Drive calls in retryCall. When a failure is left over, it passes the exception to
 * mapException.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logDebug
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpResponseException
import com.squareup.moshi.JsonDataException
import java.net.UnknownHostException

object DriveResults {
    /**
     * Each attempt uses up one retry, so retryCall(3) runs the call at most three times, waiting
     * 100 ms after each failure. If all three fail, it returns a TaskResult that holds the last
     * exception. If it is first called with retries of 0 or less, it returns the default
     * TaskResult() without running the call.
     */
    fun <T> retryCall(retries: Int, previousResult: TaskResult<T> = TaskResult(), call: () -> T): TaskResult<T> {

        if (retries <= 0) {
            logInfo { "no more retires left" }
            return previousResult
        }

        return try {
            val data = call()
            TaskResult(data)
        } catch (e: Exception) {
            logInfo { "Encountered an exception"}
            logException(e)

            // JsonDataException errors are returned at once, without retrying.
            if (e is JsonDataException) {
                return TaskResult(error = e)
            } else {
                Thread.sleep(100)

                logDebug { "Failed. Retrying now." }
                // The thread blocks during the sleep, and each retry adds one level of recursion.
                retryCall(retries - 1, TaskResult(error = e), call)
            }
        }
    }

    /**
     * The checks run in order and the first match wins. Because GoogleJsonResponseException is a
     * subclass of HttpResponseException, it goes through the HTTP branch.
     */
    fun mapException(exception: Exception): SyncResult {
        return if (exception is UnknownHostException) {
            SyncResult(error = BackupErrorType.NETWORK_ERROR)
        } else if(exception is HttpResponseException) {

            var fileIdInvalid = false
            // Only a 404 whose error details list location "fileId" with reason "notFound" counts
            // as an invalid file id. If details or errors are null, the result is null, which is
            // not true.
            if (exception is GoogleJsonResponseException && exception.statusCode == 404) {
                val hasNotFoundDetail = exception.details?.errors?.any {
                    it.location == "fileId" &&
                            it.reason == "notFound"
                }

                if (hasNotFoundDetail == true) {
                    fileIdInvalid = true
                }
            }

            if (fileIdInvalid) {
                SyncResult(error = BackupErrorType.FILE_ID_INVALID)
            } else if(exception.statusCode in 400..499) {
                SyncResult(error = BackupErrorType.AUTH_ERROR)
            } else {
                SyncResult(error = BackupErrorType.CALL_ERROR)
            }
        }  else if (exception is JsonDataException) {
            SyncResult(error = BackupErrorType.JSON_ERROR)
        } else {
            SyncResult(error = BackupErrorType.CALL_ERROR)
        }
    }
}
