/*
 * Stand-in for the Cocos2d-x plugin framework's InterfaceIAP (the engine is not rebuilt here): only the
 * members that the plugins implement.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void payForProduct(Hashtable<String, String> cpInfo);

    String getNoneVerifiedReceipt();

    void removeNoneVerifiedReceipt(String productID);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
