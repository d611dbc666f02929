// Stand-in for the updater library's callback (not served here).
package p32929.updaterlib;

import org.json.JSONObject;

public interface UpdateListener {
    void onJsonDataReceived(UpdateModel updateModel, JSONObject jsonObject);

    void onError(String error);
}
