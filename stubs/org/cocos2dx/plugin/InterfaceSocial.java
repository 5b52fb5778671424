/*
 * Stand-in for the Cocos2d-x plugin framework's InterfaceSocial (the engine is not rebuilt here): only the
 * members that the plugins implement.
 */
package org.cocos2dx.plugin;

public interface InterfaceSocial {
}
