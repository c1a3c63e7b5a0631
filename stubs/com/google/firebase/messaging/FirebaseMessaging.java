package com.google.firebase.messaging;

/**
 * Stand-in for the push messaging service: there is no push server here, so a topic subscription
 * does nothing and no message ever arrives.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
