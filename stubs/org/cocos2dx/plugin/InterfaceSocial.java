/*
 * STAND-IN for the cocos2d-x plug-in framework (the host program, not rebuilt): the social
 * plug-in interface that the framework drives.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceSocial {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void submitScore(String leaderboardID, String score);

    void showLeaderboard(String leaderboardID);

    void unlockAchievement(Hashtable<String, String> achInfo);

    void showAchievements();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    void login();

    void logout();
}
