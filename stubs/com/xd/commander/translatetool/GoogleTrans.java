// Stand-in for the translate tool (no translation service can be had here): hands the text back
// unchanged, on the main thread, after into() returns.
package com.xd.commander.translatetool;

import android.os.Handler;
import android.os.Looper;

public class GoogleTrans {

    private String text;

    public static GoogleTrans build() {
        return new GoogleTrans();
    }

    public GoogleTrans with(String text) {
        this.text = text;
        return this;
    }

    public GoogleTrans setTo(String language) {
        return this;
    }

    public void into(OnTransSuccess callback) {
        final String result = text;
        new Handler(Looper.getMainLooper()).post(() -> callback.out(result));
    }
}
