/*
 * Stand-in for the Cocos2d-x plugin framework's InterfaceShare (the engine is not rebuilt here): only the
 * members that the plugins implement.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceShare {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void share(Hashtable<String, String> cpInfo);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
