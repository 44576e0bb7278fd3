/*
 * Stand-in for the Cocos2d-x plug-in framework's InterfaceLog, the base of its plug-ins: warnings
 * go to the Android log under the plug-in's tag while debug mode is on.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class InterfaceLog {

    private boolean debug = false;
    private String tag = "PluginX";

    protected void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    protected void setLogTag(String tag) {
        this.tag = tag;
    }

    protected void LogW(String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }
}
