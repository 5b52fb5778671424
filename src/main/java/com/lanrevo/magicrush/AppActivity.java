/*
 * Runs the game's Cocos2d-x activity and forwards each lifecycle, intent, activity-result and
 * permission callback to PluginWrapper after the base class has handled it; on destroy it also
 * notifies MiCommplatform. It keeps the window in immersive sticky fullscreen: onCreate applies
 * the flags at once, and every onResume forcibly reapplies them two seconds later. While the
 * engine starts, onCreateFrameLayout lays a full-screen loading image over the frame layout, fades
 * it out and removes it. The back key goes to the engine, and onBackPressed asks before quitting,
 * pausing the activity while its dialog is open.
 */
package com.lanrevo.magicrush;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lanrevo.magicrush.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.cocos2dx.editorbox.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

@SuppressLint("NewApi")
public class AppActivity extends Cocos2dxActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        
        // Plugins are initialised with this activity before they receive the saved state.
        PluginWrapper.init(this);
        
        PluginWrapper.setSavedInstanceState(savedInstanceState);

		final View decorView = getWindow().getDecorView();
        // The listener is empty, so system changes to bar visibility are not answered here; the
        // delayed forced reapply in onResume restores the flags instead.
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                    }
                });
		
        dismissSystemBar(false);
	}
	
	@Override
	public void delayHideSystemBar(){
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable(){
	        	public void run(){
        			dismissSystemBar(true);
		        }
	        }, 2000);     
	}
	
	/**
	 * Returns Build.VERSION.SDK_INT; the fallback of 0 would fail the KitKat check in
	 * dismissSystemBar.
	 */
	public int getSDKVersionNumber(){
	    int sdkVersion = 0;
	    try {
	    	sdkVersion = Build.VERSION.SDK_INT;
	    } catch (NumberFormatException e) {
	    }
	    return sdkVersion;
	}
	
	private int getSystemUiVisibility(){
		// immersive sticky fullscreen with hidden navigation bar
		return (	0
			|	View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			|	View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			|	View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			|	View.SYSTEM_UI_FLAG_FULLSCREEN
			|	View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			|	View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			);
	}
	
	/**
	 * Applies the immersive flags only on KitKat or newer. With bForce false, it writes the flags
	 * only when the decor view's current flags differ from them, so if they already match, nothing
	 * is written. With bForce true, it first clears the flags to 0 and then writes them again, so
	 * the bars are hidden even when the view already reports the target flags.
	 */
	private void dismissSystemBar(boolean bForce){
		if(getSDKVersionNumber() >= Build.VERSION_CODES.KITKAT){
			if( true == bForce ){
				getWindow().getDecorView().setSystemUiVisibility(0);
			}

			int currentOptions = getWindow().getDecorView().getSystemUiVisibility();
			int targetOptions = getSystemUiVisibility();
			
			if( targetOptions != currentOptions || true == bForce )
				getWindow().getDecorView().setSystemUiVisibility(targetOptions);
		}
	}
	
	/**
	 * Splash image shown over the frame layout. It is non-null only from its creation until the
	 * removal runnable runs, which also stops a second splash from being added in the meantime.
	 */
	private ImageView mImageView = null;
	
	@Override
	protected void onCreateFrameLayout(){
		if( mImageView == null ){
			mImageView = new ImageView(this);
			mImageView.setImageResource(R.drawable.loading);
			ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,   
				ViewGroup.LayoutParams.MATCH_PARENT);
			mImageView.setLayoutParams(layout_params);
			mFrameLayout.addView(mImageView);
			
			// The fade starts at 2000 ms and lasts 200 ms, so it ends at 2200 ms, the moment the
			// second runnable removes the view. Changing one delay without the other either cuts
			// the fade short or lets the image show again after the fade ends.
			Handler handlerAnimation = new Handler();
			handlerAnimation.postDelayed(new Runnable(){
				public void run(){
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(200);
					animation.setInterpolator(new LinearInterpolator());
					mImageView.startAnimation(animation);
				}
			}, 2000);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					mFrameLayout.removeView(mImageView);
					mImageView = null;
				}
			}, 2200);
		}
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		
		// RGB_565 color, 16-bit depth, 8-bit stencil
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);	
		glSurfaceView.setOrientation(0);
		
		// Set GLSurfaceView for plugin
		PluginWrapper.setGLSurfaceView(glSurfaceView);
				
		return glSurfaceView;
	}

	@Override
	public void onPause(){
		super.onPause();
		
	    PluginWrapper.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		
	    PluginWrapper.onResume();
	    
	    delayHideSystemBar();
	}

	@Override
	public void onStart(){
		super.onStart();
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		
	    PluginWrapper.onStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// MiCommplatform is notified before the plugins are.
		MiCommplatform.getInstance().onMainActivityDestory();
		PluginWrapper.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
	    PluginWrapper.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
	    PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override  
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean handled = false;
        // Only the ACTION_DOWN of the back key is consumed and passed to the engine; its ACTION_UP
        // and all other keys go through the default dispatch.
        if (event.getKeyCode()== KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	Cocos2dxHelper.dispatchBackKeyEvent();
        	handled = true;
        }
    	
        if( false == handled )
        	handled = super.dispatchKeyEvent(event);
		
		return handled;
    }
	
    @Override
    public void onBackPressed() {
    	try{
			// Builds a quit confirmation. The negative button carries the yes label and ends the
			// process. The positive button and cancelling both call onResume and onUserPresent to
			// undo the onPause below.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(R.string.quit_the_game)
					.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener(){
							@Override
							public void onClick( DialogInterface dialog, int which ){
								System.exit(0);
								finish();
							}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								onResume();
								onUserPresent();
							}
					})
					.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								onResume();
								onUserPresent();
							}
					});
			AlertDialog dlg = builder.create();
			// Touches outside the dialog do not cancel it, so only the buttons or the back key
			// close it.
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			// Pauses the activity and the plugins by hand while the dialog is up. Any exception
			// thrown while building or showing the dialog is swallowed.
			onPause();
    	}catch(Throwable e){
    		
    	}
    	
    }

	@Override
	public void showNativeEditorBox(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength){
		try{	
			// Exceptions from creating or showing the edit box are swallowed, so a failure leaves
			// neither a dialog nor an error.
			Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(this, pTitle, pMessage, pInputMode, pInputFlag, pReturnType, pMaxLength);
			dialog.show();
		}catch(Throwable e){
    		
    	}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
	@Override
	public void nativeResume(){
		// Native resumes are passed only to PluginWrapper.
		PluginWrapper.onNativeResume();
		
	}
}
