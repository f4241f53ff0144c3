package callbacks;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// Takes the crash report's answer: closes it; a failed upload passes without throwing.
public class ReportCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Closing hands the connection back to OkHttp. The body is never read.
        response.close();
    }
}
