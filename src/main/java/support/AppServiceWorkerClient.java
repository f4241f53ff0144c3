package support;

import android.webkit.ServiceWorkerClient;

// Lets the pages' service workers fetch as they ask: nothing is intercepted.
public class AppServiceWorkerClient extends ServiceWorkerClient {
}
