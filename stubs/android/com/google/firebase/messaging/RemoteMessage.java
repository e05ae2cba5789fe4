// Stand-in for a push message: its notification's title and body, from a Bundle; a Bundle with
// neither is a message with data alone, which has no notification.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        notification = bundle.containsKey("title") || bundle.containsKey("body")
                ? new Notification(bundle.getString("title"), bundle.getString("body")) : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
