// Stand-in for the push messaging service, which can't be had here: one token for this
// install's process, handed out as a completed Task. Only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // The token above already exists: there is nothing to initialise.
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
