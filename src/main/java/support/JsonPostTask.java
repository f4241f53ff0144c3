/*
 * Posts the given body with the caller's headers to SERVER_URL plus the version path and returns
 * the response text. It uses one shared OkHttp client with a ten-second call timeout, and any
 * non-2xx answer becomes an IOException.
 */
package support;

import com.synera.gamepo.BuildConfig;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// POSTs the body with the given headers to the game server's version API and returns the answer's body.
public class JsonPostTask implements Callable<String> {
    public static final String VERSION_PATH = "/api/apk/version";
    /**
     * callTimeout bounds the whole call, from connecting through reading the body.
     */
    private static final int TIMEOUT_SECONDS = 10;
    // Shared with UrlLoadTask's checks.
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .callTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();
    private final RequestBody body;
    private final String[][] headers;

    public JsonPostTask(RequestBody body, String[][] headers) {
        this.body = body;
        this.headers = headers;
    }

    @Override
    public String call() throws IOException {
        Request.Builder request = new Request.Builder().url(BuildConfig.SERVER_URL + VERSION_PATH).post(body);
        // Each row is a {name, value} pair, so a shorter row throws
        // ArrayIndexOutOfBoundsException. addHeader keeps repeated names instead of replacing
        // them.
        for (String[] header : headers) {
            request.addHeader(header[0], header[1]);
        }
        // try-with-resources closes the response on every path, including the thrown IOException.
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("version API answered " + response.code());
            }
            return response.body().string();
        }
    }
}
