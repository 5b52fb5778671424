/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it builds the
 * frame layout around the view that onCreateView() returns and offers the hooks the game overrides.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sActivity;

    protected FrameLayout mFrameLayout;

    static Cocos2dxActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(onCreateView());
        onCreateFrameLayout();
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    protected void onCreateFrameLayout() {
    }

    public void delayHideSystemBar() {
    }

    public void showNativeEditorBox(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
    }

    /** The engine has resumed: called at the end of onResume. */
    public void nativeResume() {
    }

    public void onUserPresent() {
    }

    @Override
    protected void onResume() {
        // Unlike Cocos2d-x, whose onResume also resumes the GL view, this stub only calls
        // nativeResume.
        super.onResume();
        nativeResume();
    }
}
