// Stand-in for the updater library's model (not served here): what the version JSON offers.
package p32929.updaterlib;

public class UpdateModel {

    private final int versionCode;
    private final String url;
    private final boolean cancellable;

    UpdateModel(int versionCode, String url, boolean cancellable) {
        this.versionCode = versionCode;
        this.url = url;
        this.cancellable = cancellable;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCancellable() {
        return cancellable;
    }
}
