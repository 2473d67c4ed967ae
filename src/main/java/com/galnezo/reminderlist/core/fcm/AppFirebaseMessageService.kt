/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived logs each
 * message and passes its data map to handleDataPayload, which converts the "type" entry with
 * fromRawType. A sync trigger starts PollingService, and a type that fromRawType returns null for
 * is logged and reported through dependencies.onMessage. New tokens are saved to settings, and
 * sendTokenToServer posts a token to "/device" in a background coroutine.
 */
package com.galnezo.reminderlist.core.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.model.user.register.UpdateDeviceRequest
import com.galnezo.reminderlist.core.networking.model.user.register.UpdateDeviceResponse
import com.galnezo.reminderlist.core.networking.sync.PollingService
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppFirebaseMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        logDebug { "----- New FCM message received ---- " }
        logDebug { "message id: ${message.messageId}, type: ${message.messageType}, data: ${message.data}" }
        logDebug {
            "notification: ${message.notification?.title} - ${message.notification?.body}"
        }
        message.data?.let {
            handleDataPayload(it)
        }
    }

    private fun handleDataPayload(data: Map<String, String>) {
        // A payload without a "type" key is ignored without logging.
        data["type"]?.let { rawType ->
            val type = fromRawType(rawType)
            if (type == null) {
                logInfo { "RawType \"$rawType\" not supported" }
                ReflogApp.requireInstance().dependencies.onMessage(
                    "Push Notification: RawType \"$rawType\" not supported",
                )
                // let is inline, so this return leaves handleDataPayload itself, and the when
                // below only ever receives a non-null type.
                return
            }

            when (type) {
                MessageType.SYNC_TRIGGER -> {
                    PollingService.start(applicationContext)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        logDebug { "on new token: $token" }
        // The token is only stored here and is not sent to the server from this method.
        SettingsPreferences.settings.setFcmToken(token)
    }

    companion object {
        fun sendTokenToServer(token: String) {
            GlobalScope.launch {
                // When no user is signed in, the coroutine ends without sending any request.
                if (!UserStore.getInstance().isSignedIn) return@launch

                val result = Requests.post<UpdateDeviceResponse>(
                    "/device",
                    UpdateDeviceRequest(token, null),
                    true,
                )
                logDebug { "update device result: $result" }
            }
        }
    }
}
