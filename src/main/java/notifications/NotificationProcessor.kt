/*
 * Suspending contract for processing a notification payload, with attempts defaulting to zero.
 */
package notifications

import messaging.NotificationData.NotificationPayload

interface NotificationProcessor {
    suspend fun processNotification(notification: NotificationPayload, attempts: Int = 0)
    suspend fun process()
}
