/*
 * Stand-in for Firebase's RemoteMessage: one push as Google Play services delivers it, a data map
 * and an optional notification.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /**
     * Gives null here if built with null, while Firebase always gives a map.
     */
    public Map<String, String> getData() { return data; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body, clickAction;

        public Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        public String getClickAction() { return clickAction; }
    }
}
