/*
 * Stand-in for the Cocos2d-x plug-in framework's PluginWrapper: there is no GL thread here, so the
 * task runs at once on the caller's thread.
 */
package org.cocos2dx.plugin;

public class PluginWrapper {

    public static void runOnGLThread(Runnable task) {
        // The task has ended before this returns and its exceptions reach the caller; the real
        // wrapper queues it for the GL thread.
        task.run();
    }
}
