/*
 * Interface declaring no methods, with a nested NotificationPayload interface that is empty too.
 */
package messaging;

public interface NotificationData {

    interface NotificationPayload {
    }
}
