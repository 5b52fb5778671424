package org.cocos2dx.plugin;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.cocos2dx.plugin.Game.idle;
import static org.cocos2dx.plugin.Game.info;
import static org.cocos2dx.plugin.Game.last;
import static org.cocos2dx.plugin.Game.load;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.lanrevo.magicrush.AppActivity;
import com.qiniu.standin.UploadServer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowImageDecoder;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndroidTest {
	/** The device's media provider: its scanner answers a file with the file's Uri, and it keeps what is inserted. */
	public static class MediaProvider extends ContentProvider {
		static final List<Uri> inserted = new ArrayList<Uri>();

		public boolean onCreate() {
			inserted.clear();
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(uri);
			return Uri.withAppendedPath(uri, "1");
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return new MatrixCursor(new String[] { "_id" }); }

		public String getType(Uri uri) { return null; }

		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	AppActivity activity;
	PhotoAndroid photo;
	/** Robolectric's legacy ImageDecoder lacks SDK 35's file entry, which MediaStore.insertImage takes: read the file as a stream. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
			return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
		}
	}

	File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
	File picture;

	@Before
	public void start() throws Exception {
		activity = Game.start();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		dcim.mkdirs();
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		photo = load(PhotoAndroid.class);
		picture = jpeg(new File(activity.getFilesDir(), "picked.jpg"), 0);
	}

	static File jpeg(File file, int exifOrientation) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(new Random(1).ints(240000).map(c -> c | 0xff000000).toArray(), 600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
			exif.saveAttributes();
		}
		return file;
	}

	/** What the plugin reported to the engine: code and message. */
	static String reported() {
		String line = last("PhotoAndroidWrapper");
		return line == null ? null : line.substring(PhotoAndroid.class.getName().length() + 1);
	}

	IntentForResult started() {
		idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Runs the activity that the plugin started; the device's camera or gallery answers it with result and data. */
	void run(IntentForResult step, int result, Intent data, int exifOrientation) throws Exception {
		Activity helper = Robolectric.buildActivity(Class.forName(step.intent.getComponent().getClassName()).asSubclass(Activity.class), step.intent).setup().get();
		IntentForResult device = shadowOf(helper).getNextStartedActivityForResult();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(device.intent.getAction())) {
			jpeg(new File(((Uri) device.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), exifOrientation);
		} else {
			assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, device.intent.getAction() + " " + device.intent.getData());
		}
		shadowOf(helper).receiveResult(device.intent, result, data);
		activity.onActivityResult(step.requestCode, shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());
	}

	void crop(IntentForResult step) {
		Activity crop = Robolectric.buildActivity(CropPhotoActivity.class, step.intent).setup().get();
		activity.onActivityResult(step.requestCode, shadowOf(crop).getResultCode(), null);
	}

	static String size(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return bounds.outWidth + "x" + bounds.outHeight;
	}

	@Test
	public void takePictureCropsTheCameraPhotoToASmallSquare() throws Exception {
		photo.takePicture(300);
		IntentForResult take = started();
		assertEquals(TakePhotoActivity.class.getName(), take.intent.getComponent().getClassName());
		run(take, RESULT_OK, null, 0);
		IntentForResult crop = started();
		assertEquals(300, crop.intent.getIntExtra("PhotoSize", 0));
		crop(crop);
		assertEquals("0 " + photo.getFilePath(), reported());
		assertEquals("300x300", size(photo.getFilePath()));
		assertTrue(new File(photo.getFilePath()).length() <= 117 * 1024);
	}

	@Test
	public void takePhoto2RotatesByTheExifOrientation() throws Exception {
		photo.takePhoto2();
		run(started(), RESULT_OK, null, ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals("0 " + photo.getFilePath(), reported());
		assertEquals("400x600", size(photo.getFilePath()));
	}

	@Test
	public void galleryPicksAreReducedOrCropped() throws Exception {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(picture);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		photo.selectPhoto2();
		run(started(), RESULT_OK, new Intent().setData(picked), 0);
		assertEquals("0 " + photo.getFilePath(), reported());
		assertEquals("600x400", size(photo.getFilePath()));
		photo.selectPhoto2();
		run(started(), RESULT_OK, new Intent().setData(Uri.fromFile(new File("/none.jpg"))), 0);
		assertEquals("3 ", reported());

		photo.selectPhoto(64);
		run(started(), RESULT_OK, new Intent().setData(picked), 0);
		IntentForResult crop = started();
		assertEquals(CropPhotoActivity.class.getName() + " 64", crop.intent.getComponent().getClassName() + " " + crop.intent.getIntExtra("PhotoSize", 0));
	}

	@Test
	public void aPermissionRequestRerunsTheActionOnceGrantedAndReportsEightWhenDenied() {
		shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
		photo.takePicture(128);
		idle();
		assertEquals(PhotoAndroid.WRITE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(PhotoAndroid.TAKE_PHOTO, photo.nextStep);
		shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(PhotoAndroid.WRITE_PERMISSION, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(TakePhotoActivity.class.getName(), started().intent.getComponent().getClassName());

		photo.nextStep = PhotoAndroid.PICK_IMAGE;
		activity.onRequestPermissionsResult(PhotoAndroid.WRITE_PERMISSION, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("8 ", reported());
		assertEquals(0, photo.nextStep);
	}

	@Test
	public void cancelledOrCameralessActionsReportOneForTheCameraAndThreeForTheGallery() throws Exception {
		photo.takePicture(128);
		run(started(), RESULT_CANCELED, null, 0);
		assertEquals("1 ", reported());
		photo.selectPhoto(128);
		run(started(), RESULT_CANCELED, null, 0);
		assertEquals("3 ", reported());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		photo.takePicture(128);
		assertEquals("1 ", reported());
		photo.selectPhoto(128);
		assertEquals("3 ", reported());
	}

	String uploaded(long deadline) throws Exception {
		String policy = "{\"scope\":\"avatars\",\"deadline\":" + deadline + "}";
		String token = "ak:sig:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		photo.uploadPhoto(info("Bucket", "avatars", "Token", token, "Key", "u1.jpg", "Path", picture.getPath()));
		Game.idleUntil(() -> reported() != null, Duration.ZERO);
		return reported();
	}

	@Test
	public void uploadPhotoSendsTheFileToTheUploadServer() throws Exception {
		File folder = Files.createTempDirectory("uploads").toFile();
		UploadServer server = new UploadServer(folder.toPath(), 8888);
		try {
			photo.configDeveloperInfo(info("Upload", "127.0.0.1|127.0.0.1|127.0.0.1|127.0.0.1"));
			assertEquals("4 ", uploaded(System.currentTimeMillis() / 1000 + 3600));
			assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(folder, "u1.jpg").toPath()));
			org.robolectric.shadows.ShadowLog.clear();
			new File(folder, "u1.jpg").delete();
			assertEquals("5 ", uploaded(System.currentTimeMillis() / 1000 - 60));
			assertFalse(new File(folder, "u1.jpg").exists());
			org.robolectric.shadows.ShadowLog.clear();
			photo.uploadPhoto(info("Token", "", "Path", picture.getPath()));
			Game.idleUntil(() -> reported() != null, Duration.ZERO);
			assertEquals("5 ", reported());
		} finally {
			server.close();
		}
	}

	@Test
	@Config(shadows = FileImageDecoder.class)
	public void copyPhotoCopiesIntoDcimAndTheMediaStore() throws Exception {
		File copy = new File(dcim, "recall_oldplayer.jpg");
		photo.copyPhoto("/none.jpg");
		idle();
		assertFalse(copy.exists());
		photo.copyPhoto(picture.getPath());
		idle();
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaProvider.inserted.get(0));
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + " file://" + copy.getPath(), scan.getAction() + " " + scan.getData());
	}
}
