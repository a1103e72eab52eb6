/*
 * STAND-IN for the cocos2d-x plug-in framework (the host program, not rebuilt): where the
 * framework would pass a social result on to the game's native side, this hands it to whatever
 * the host set to hear it.
 */
package org.cocos2dx.plugin;

public class SocialWrapper {
    public interface ResultListener {
        void onSocialResult(InterfaceSocial plugin, int ret, String msg);
    }

    private static volatile ResultListener listener;

    public static void setResultListener(ResultListener resultListener) {
        listener = resultListener;
    }

    public static void onSocialResult(InterfaceSocial plugin, int ret, String msg) {
        ResultListener current = listener;
        if (current != null) {
            current.onSocialResult(plugin, ret, msg);
        }
    }
}
