// Stand-in for the translate tool's callback (not served here).
package com.xd.commander.translatetool;

public interface OnTransSuccess {
    void out(String str);
}
