// Stand-in for the EngageLab push SDK's CustomMessage: what the push intent held.
package com.engagelab.privates.push.api;

import android.os.Bundle;

public class CustomMessage {
    private final Bundle extras;

    public CustomMessage(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "CustomMessage" + extras;
    }
}
