// Stand-in for the EngageLab push SDK's NotificationMessage: what the push intent held.
package com.engagelab.privates.push.api;

import android.os.Bundle;

public class NotificationMessage {
    private final Bundle extras;

    public NotificationMessage(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "NotificationMessage" + extras;
    }
}
