/*
 * Stand-in for the Cocos2d-x plugin framework's InterfacePhoto (the engine is not rebuilt here): only the
 * members that the plugins implement.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfacePhoto {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    boolean hasCamera();

    void takePicture(int size);

    void takePhoto2();

    void selectPhoto(int size);

    void selectPhoto2();

    void uploadPhoto(Hashtable<String, String> cpInfo);

    void copyPhoto(String src);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
