/*
 * A pass-through activity that opens the system image picker and relays the picker's answer to its
 * own caller.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Asks the gallery to pick an image and returns its result code and data, the picked Uri.
 */
public class SelectPhotoActivity extends Activity {
	private static final int GALLERY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relays the picker's answer unchanged, including a cancel with null data; only one
		// request is ever made, so its code is not checked.
		setResult(resultCode, data);
		finish();
	}
}
