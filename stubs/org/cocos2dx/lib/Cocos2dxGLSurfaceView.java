/*
 * Stand-in for the Cocos2d-x engine's GL view (the engine is not rebuilt here): a GLSurfaceView
 * with no renderer that keeps the orientation it is given.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private int mOrientation;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
