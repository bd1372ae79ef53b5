// Stand-in for the Firebase messaging SDK (a push-message service that is not rebuilt here): topics kept in memory.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public void subscribeToTopic(String topic) { topics.add(topic); }

    // The stand-in's state for runs/tests: the live set of subscribed topics.
    public Set<String> getSubscribedTopics() { return topics; }
}
