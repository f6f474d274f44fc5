/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
 * which no reachable registry serves. It keeps the topics that the app subscribes to; no message
 * is ever sent from here: Firebase, the host, is not rebuilt.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<String>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
