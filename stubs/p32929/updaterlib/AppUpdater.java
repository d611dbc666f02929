// Stand-in for the updater library (not served here): fetches the version JSON
// ({"versionCode": int, "url": string, "isCancellable": boolean}) off the main thread and calls
// back on the main thread, onError on any failure.
package p32929.updaterlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

public class AppUpdater {

    private final String url;
    private final UpdateListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppUpdater(Context context, String url, UpdateListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void execute() {
        new Thread(() -> {
            try {
                JSONObject json = new JSONObject(fetch());
                UpdateModel model = new UpdateModel(json.getInt("versionCode"), json.getString("url"),
                        json.optBoolean("isCancellable", true));
                mainHandler.post(() -> listener.onJsonDataReceived(model, json));
            } catch (Exception e) {
                String error = String.valueOf(e.getMessage());
                mainHandler.post(() -> listener.onError(error));
            }
        }).start();
    }

    private String fetch() throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(url + " answered " + response.code());
            }
            return response.body().string();
        }
    }
}
