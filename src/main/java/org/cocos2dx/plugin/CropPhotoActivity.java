/*
 * Post-processes the photo the camera wrote. This one-shot activity rewrites the shared DCIM file
 * in place and reports the outcome only through its result code.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops DCIM/PhotoAndroid.PHOTO_NAME to its centred square, scaled to the "PhotoSize" extra on a
 * side, and writes it back as JPEG: RESULT_OK, or RESULT_CANCELED when the photo can't be read or
 * written.
 */
public class CropPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 128 pixels a side when the caller sends no size.
		int size = getIntent().getIntExtra("PhotoSize", 128);
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PhotoAndroid.PHOTO_NAME);
		Bitmap source = BitmapFactory.decodeFile(photo.getPath());
		// Canceled is set first, so an unreadable file or a failed write both end as failure.
		setResult(RESULT_CANCELED);
		if (source != null) {
			int side = Math.min(source.getWidth(), source.getHeight());
			// The offsets centre the square: a 640x480 photo gives side 480 and a crop starting at
			// x 80, y 0.
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
			try {
				FileOutputStream out = new FileOutputStream(photo);
				Bitmap.createScaledBitmap(square, size, size, true).compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
