// Stand-in for the EngageLab push SDK's PlatformTokenMessage: what the push intent held.
package com.engagelab.privates.push.api;

import android.os.Bundle;

public class PlatformTokenMessage {
    private final Bundle extras;

    public PlatformTokenMessage(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "PlatformTokenMessage" + extras;
    }
}
