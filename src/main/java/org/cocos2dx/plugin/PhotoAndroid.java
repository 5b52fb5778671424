/*
 * Takes, picks, crops, downsizes and uploads a single photo for a plugin wrapper, and also copies
 * a file into the public DCIM folder; outcomes are reported through
 * PhotoAndroidWrapper.onPhotoResult as an integer code plus a path. Each entry method runs on the
 * main thread and checks write-storage permission. It then either starts a helper activity under a
 * request code, or asks for permission and stores that code in nextStep so
 * onRequestPermissionsResult can call it again. onActivityResult routes by request code: the sized
 * variants pass through a crop activity and a JPEG shrink, while the "2" variants are scaled to
 * about a megapixel and rotated. The imageUri field carries the current image between these steps,
 * and results land in files/cache/MR_ICON.jpg.
 */
package org.cocos2dx.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.json.JSONObject;

public class PhotoAndroid implements InterfacePhoto
{	
	static final String TAG = "PhotoAndroid";
	
	/**
	 * Serves as the Context for intents, the content resolver, the files directory and broadcasts;
	 * hasCamera also casts it to Activity.
	 */
	protected Context mContext = null;
	
	/**
	 * These codes serve both as activity request codes and as nextStep values, so each must stay
	 * distinct from the others and from 0, which means no pending step.
	 */
	public static final int TAKE_PHOTO = 6254;
	public static final int TAKE_PHOTO2 = 62542;
	public static final int CROP_PHOTO = 4872;
	public static final int COPY_PHOTO = 625448;
	public static final int PICK_IMAGE = 1356;
	public static final int PICK_IMAGE2 = 13562;
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int WRITE_PERMISSION = 10001;
	/**
	 * Request code of the call waiting on permission; onRequestPermissionsResult replays it and
	 * then resets this to 0.
	 */
	public int nextStep = 0;

	/**
	 * The current image: set to the DCIM file before a capture, replaced by a picked content Uri,
	 * then moved to the DCIM copy or the cache file as each step finishes.
	 */
	private Uri imageUri;
	
	public PhotoAndroid(Context context)
	{
		mContext = context;
	}

	/**
	 * Set by takePicture and selectPhoto; it goes to the crop activity and into the JPEG size
	 * limit, so the default 128 gives a 50 KB target.
	 */
	private int photoSize = 128;
	public String uptoken = "";
	public String bucketName = "";
	public String key = "";
	public String dns = "";

	public String savedPath ="";

	/**
	 * Created only in configDeveloperInfo and dereferenced in doUpload, so configuration must come
	 * before any upload.
	 */
	private UploadManager uploadManager;
	public Zone zone;

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// The Upload entry is split on '|'. Exactly four parts build a custom Zone; any other
		// count, such as two parts from "a|b", falls back to Zone.zone0.
		String[] strZones = cpInfo.get("Upload").split("\\|");
		if(strZones.length == 4){
			zone = new Zone(strZones[0], strZones[1], strZones[2], strZones[3]);
		}else{
			zone = Zone.zone0;
		}
		Configuration config = new Configuration.Builder()
				.chunkSize(256 * 1024)
				.putThreshhold(512 * 1024)
				.connectTimeout(10)           // 链接超时
				.responseTimeout(60)          // 服务器响应超时
				.zone(zone)        		// 设置区域，指定不同区域的上传域名、备用域名、备用IP
				.build();
		uploadManager = new UploadManager(config);
	}

	/**
	 * Creates files/cache if needed and returns the fixed MR_ICON.jpg path inside it, so each
	 * result overwrites the previous one.
	 */
	public String getFilePath()
	{
		new File(mContext.getFilesDir(), "cache").mkdirs();
		return mContext.getFilesDir().getAbsolutePath()+"/cache/"+ PHOTO_NAME;
	}
	static final String PHOTO_NAME = "MR_ICON.jpg";
	/**
	 * Returns false below Gingerbread and on any Throwable, such as a ClassCastException when
	 * mContext is not an Activity; otherwise it is true when a back or front camera feature is
	 * present.
	 */
	@Override
	public boolean hasCamera(){
		boolean hasCamera= false;
		try {
			PackageManager pm = ((Activity) mContext).getPackageManager();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)||pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
			}
		} catch (Throwable e) { }
		return hasCamera;
	}
	
	@Override
	public void takePicture(final int size) {
		if(hasCamera()){
			final PhotoAndroid o = this;
		    Runnable runnable = new Runnable() {
		    	public void run() {
		    		try
		    		{
		    			// Stored before the permission check, so the replay, which passes
		    			// photoSize back in, and the later crop both use this value.
		    			photoSize = size;
						// Without the permission this only starts a request and records nextStep;
						// the camera opens later from onRequestPermissionsResult.
						if (!PluginWrapper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if (!PluginWrapper.canRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								// Code 8 is reported when the permission is missing and
								// PluginWrapper says it cannot be requested.
								PhotoAndroidWrapper.onPhotoResult(o, 8, "");
								return;
							}
							PluginWrapper.requestUserPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_PERMISSION);
							nextStep = TAKE_PHOTO;
						}else{
							// The CROP_PHOTO and TAKE_PHOTO2 result branches later read this DCIM
							// path.
							imageUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PHOTO_NAME));
			       	 		Intent intent = new Intent();
							intent.setClassName(mContext, "org.cocos2dx.plugin.TakePhotoActivity");
							PluginWrapper.startActivityForResult(intent, TAKE_PHOTO);
						}
		    			
		    		}
		    		catch (Throwable e)
		    		{
		    			PhotoAndroidWrapper.onPhotoResult(o, 1, "");
		    		}
		    	}
		   };

		   PluginWrapper.runOnMainThread(runnable);		
		}else{
			PhotoAndroidWrapper.onPhotoResult(this, 1, "");
		}
	}

	/**
	 * Follows takePicture but leaves photoSize alone and uses TAKE_PHOTO2, whose result is scaled
	 * and rotated instead of cropped.
	 */
	@Override
	public void takePhoto2()
	{
		if(hasCamera()) {
			final PhotoAndroid o = this;
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						if (!PluginWrapper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if (!PluginWrapper.canRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								PhotoAndroidWrapper.onPhotoResult(o, 8, "");
								return;
							}
							PluginWrapper.requestUserPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_PERMISSION);
							nextStep = TAKE_PHOTO2;
						}else{
							imageUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PHOTO_NAME));
							Intent intent = new Intent();
							intent.setClassName(mContext, "org.cocos2dx.plugin.TakePhotoActivity");
							PluginWrapper.startActivityForResult(intent, TAKE_PHOTO2);
						}
					} catch (Throwable e) {
						PhotoAndroidWrapper.onPhotoResult(o, 1, "");
					}
				}
			};

			PluginWrapper.runOnMainThread(runnable);
		}else{
			PhotoAndroidWrapper.onPhotoResult(this, 1, "");
		}

	}
	/**
	 * Gallery picking is also gated on hasCamera; without a camera, code 3 is reported at once.
	 */
	@Override
	public void selectPhoto(final int size) {
		if(hasCamera()) {
			final PhotoAndroid o = this;
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						photoSize = size;
						if (!PluginWrapper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if (!PluginWrapper.canRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								PhotoAndroidWrapper.onPhotoResult(o, 8, "");
								return;
							}
							PluginWrapper.requestUserPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_PERMISSION);
							nextStep = PICK_IMAGE;
						}else{
							Intent intent = new Intent();
							intent.setClassName(mContext, "org.cocos2dx.plugin.SelectPhotoActivity");
							PluginWrapper.startActivityForResult(intent, PICK_IMAGE);
						}
					} catch (Throwable e) {
						PhotoAndroidWrapper.onPhotoResult(o, 3, "");
					}
				}
			};

			PluginWrapper.runOnMainThread(runnable);
		}else{
			PhotoAndroidWrapper.onPhotoResult(this, 3, "");
		}
	}

	@Override
	public void selectPhoto2()
	{
		if(hasCamera()) {
			final PhotoAndroid o = this;
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						if (!PluginWrapper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if (!PluginWrapper.canRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								PhotoAndroidWrapper.onPhotoResult(o, 8, "");
								return;
							}
							PluginWrapper.requestUserPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_PERMISSION);
							nextStep = PICK_IMAGE2;
						}else{
							Intent intent = new Intent();
							intent.setClassName(mContext, "org.cocos2dx.plugin.SelectPhotoActivity");
							PluginWrapper.startActivityForResult(intent, PICK_IMAGE2);
						}
					} catch (Throwable e) {
						PhotoAndroidWrapper.onPhotoResult(o, 3, "");
					}
				}
			};

			PluginWrapper.runOnMainThread(runnable);
		}else{
			PhotoAndroidWrapper.onPhotoResult(this, 3, "");
		}
	}
	
	/**
	 * Copies Bucket, Token and Key into fields and uploads the file at Path on the main thread; an
	 * exception while starting the upload reports code 5.
	 */
	@Override
	public void uploadPhoto(Hashtable<String, String> cpInfo)
	{
		bucketName = cpInfo.get("Bucket");
		uptoken = cpInfo.get("Token");
		key = cpInfo.get("Key");
		final String path = cpInfo.get("Path");
		final PhotoAndroid o = this;
	    Runnable runnable = new Runnable() {
	    	public void run() {
	    		try
	    		{
	    			doUpload(new File(path));
	    		}
	    		catch (Throwable e)
	    		{		
	    			PhotoAndroidWrapper.onPhotoResult(o, 5, "");
	    		}
	    	}
	    };
	    
		PluginWrapper.runOnMainThread(runnable);		
	}

	private void doUpload(File file){
		// The key is captured now, so a later uploadPhoto that changes the field leaves this
		// upload's key unchanged.
		final String expectKey = key;
		final PhotoAndroid o = this;
		uploadManager.put(file, expectKey, uptoken, new UpCompletionHandler()
				{
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response)
					{
						String res = key+", "+info+", "+response;
						Log.i("qiniutest", res);
						key = getKey(key, response);

						// Code 4 reports success and code 5 any failure; no path is passed back.
						if (info.isOK())
						{
						PhotoAndroidWrapper.onPhotoResult(o, 4, "");
						}
						else
						{
							PhotoAndroidWrapper.onPhotoResult(o, 5, "");
						}
					}
				}, new UploadOptions(null, "image/*", true, null, null));
	}

	/**
	 * Prefers the key the SDK hands back and falls back to "key" in the response JSON, or "" when
	 * that entry or the response is absent.
	 */
	private String getKey(String key, JSONObject res){
		if (key != null) {
			return key;
		}
		return res == null ? "" : res.optString("key", "");
	}

	/**
	 * The crop result comes back to onActivityResult as CROP_PHOTO.
	 */
	public void doCrop()
	{
		Intent intent = new Intent();
		intent.setClassName(mContext, "org.cocos2dx.plugin.CropPhotoActivity");
		intent.putExtra("PhotoSize", photoSize);
		PluginWrapper.startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * Copies src to DCIM/recall_oldplayer.jpg on external storage, registers it with MediaStore
	 * and broadcasts a media scan. Only the code-8 path reports a result; other failures are only
	 * printed.
	 */
	@Override
	public void copyPhoto(String src) {
		final PhotoAndroid o = this;
		final String src_path = src;
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					if (!PluginWrapper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						if (!PluginWrapper.canRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							PhotoAndroidWrapper.onPhotoResult(o, 8, "");
							return;
						}
						PluginWrapper.requestUserPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_PERMISSION);
						nextStep = COPY_PHOTO;
						savedPath = src_path;
					}else{
						String savedImagePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM +"/recall_oldplayer.jpg";
						Log.e(TAG,src_path);
						Log.e(TAG,savedImagePath);
						copyFile(src_path,savedImagePath);
						try {
							// A FileNotFoundException from insertImage is printed, and the scan
							// broadcast still runs.
							MediaStore.Images.Media.insertImage(mContext.getContentResolver(), savedImagePath, "recall_oldplayer.jpg", null
							);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						// 通知图库更新
						mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+savedImagePath)));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};

		PluginWrapper.runOnMainThread(runnable);
	}
	/**
	 * Copies in 1444-byte chunks and prints the running total. A missing source only logs and
	 * never creates newPath; read or write errors propagate as IOException.
	 */
	public void copyFile(String oldPath,String newPath) throws IOException
	{
		int bytesum = 0;
		int byteread = 0;
		File oldfile = new File(oldPath);
		if (oldfile.exists())
		{ //文件存在时
			InputStream inStream = new FileInputStream(oldPath); //读入源文件
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; //字节数 文件大小
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.flush();
			fs.close();
		} else
		{
			Log.e(TAG,"file not exists");
		}
	}

	/**
	 * Only WRITE_PERMISSION is handled. On a grant, the call recorded in nextStep runs again and
	 * now passes the permission check; on a denial or an empty result, code 8 is reported.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		switch (requestCode) {
			case WRITE_PERMISSION: {
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//申请权限成功
					switch (nextStep) {
						case TAKE_PHOTO: {
							takePicture(photoSize);
							break;
						}
						case TAKE_PHOTO2: {
							takePhoto2();
							break;
						}
						case PICK_IMAGE: {
							selectPhoto(photoSize);
							break;
						}
						case PICK_IMAGE2: {
							selectPhoto2();
							break;
						}
						case COPY_PHOTO:{
							copyPhoto(savedPath);
							break;
						}
						// With no recorded step, such as nextStep 0, code 1 is reported.
						default: {
							PhotoAndroidWrapper.onPhotoResult(this, 1, "");
						}
					}

				} else {
					//申请权限失败
					PhotoAndroidWrapper.onPhotoResult(this, 8, "");
				}
				// Cleared after either outcome so that a later grant cannot replay a stale step.
				nextStep = 0;
				break;
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed activity reports 3 for gallery picks and 1 for everything else,
		// CROP_PHOTO included.
		if (RESULT_OK != resultCode)
		{
			switch (requestCode)
			{
			case TAKE_PHOTO:
			case TAKE_PHOTO2:
				PhotoAndroidWrapper.onPhotoResult(this, 1, "");
				break;
			case PICK_IMAGE:
			case PICK_IMAGE2:
				PhotoAndroidWrapper.onPhotoResult(this, 3, "");
				break;
			default:
				PhotoAndroidWrapper.onPhotoResult(this, 1, "");
				break;
			}
		}
		else
		{
			switch (requestCode)
			{
				case PICK_IMAGE://获取系统图库图片
					// The picked content Uri is decoded and rewritten as a quality-100 JPEG at
					// DCIM/MR_ICON.jpg, so that CROP_PHOTO later copies from a file path.
					imageUri = data.getData();
					try {	
						InputStream in = mContext.getContentResolver().openInputStream(imageUri);
						Bitmap bm = BitmapFactory.decodeStream(in);
						in.close();
						Log.e(TAG, imageUri.getPath());
						OutputStream out = new FileOutputStream( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/" + PHOTO_NAME);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						
						imageUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +"/"+PHOTO_NAME));
					} catch (IOException e) {
						PhotoAndroidWrapper.onPhotoResult(this, 3, "");
						e.printStackTrace();
						break;
					}
					doCrop();
					break;
				case PICK_IMAGE2://获取系统图库图片:无裁剪缩放
					imageUri = data.getData();
					//如果图片尺寸大于一定值，就对图片进行缩放
					// On success reduceImageSize has already moved imageUri to getFilePath, so
					// that cache path is what gets reported; an unreadable image reports 3.
					if (reduceImageSize(imageUri,PICK_IMAGE2))
						PhotoAndroidWrapper.onPhotoResult(this, 0, imageUri.getPath());
					else
						PhotoAndroidWrapper.onPhotoResult(this, 3, "");
					break;		
				// imageUri still holds the DCIM path that was set before the capture activity
				// started.
				case TAKE_PHOTO2:
					if (reduceImageSize(imageUri,TAKE_PHOTO2))
						PhotoAndroidWrapper.onPhotoResult(this, 0, imageUri.getPath());
					else
						PhotoAndroidWrapper.onPhotoResult(this, 1, "");
					break;
				case TAKE_PHOTO:
					doCrop();
					break;
				case CROP_PHOTO:					
					Log.e(TAG, "CROP_PHOTO");					
					 try {
						 // Copies the DCIM file to the cache path, points imageUri there and
						 // shrinks it in place; an IOException reports 1 with whatever imageUri
						 // then holds.
						 copyFile(imageUri.getPath(),getFilePath());
						 imageUri = Uri.fromFile(new File(getFilePath()));
						 compressImage();
						PhotoAndroidWrapper.onPhotoResult(this, 0, imageUri.getPath());
					} catch (IOException e) {
						e.printStackTrace();
						PhotoAndroidWrapper.onPhotoResult(this, 1, imageUri.getPath());
					}
					break;
				default:
					break;
			}
		}
	}
//拍照后图片会发生反转
	public static int readPictureDegree(String uri) {
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(uri);

			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags give 90, 180 or 270; normal, flipped or missing
			// orientation and an unreadable file all give 0.
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 读取图库记录中的旋转角度
	 * @param uri 图片Uri
	 * @return 角度
	 */
	public int readPictureDegree2(Uri uri) {
		int angle=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		String filePath=null ;
		String orientation=null;
		// Only the first row is read. With no cursor, no row, no DATA or ORIENTATION column or no
		// DATA value the angle stays 0.
		if (cursor!=null){
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
			if (cursor.moveToFirst() && dataColumn >= 0 && orientationColumn >= 0) {
				filePath = cursor.getString(dataColumn);
				orientation=cursor.getString(orientationColumn);
			}
			cursor.close();
		}
		if (filePath!=null){
			if (orientation!=null && !"".equals(orientation)){
				angle = Integer.parseInt(orientation);
			}
		}
		return angle;
	}

	//如果图片尺寸大于一定值，就对图片进行缩放
	public boolean reduceImageSize(Uri uri,int mode){
		// The angle comes from EXIF for TAKE_PHOTO2 and from the MediaStore row for PICK_IMAGE2;
		// any other mode leaves it at 0.
		try {
			int angle =0;
			if(mode==TAKE_PHOTO2){
				angle = readPictureDegree(uri.getPath());
			}else if(mode==PICK_IMAGE2){
				angle=readPictureDegree2(uri);
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight. Both passes read the imageUri
			// field, which both callers also pass as uri.
			opt.inJustDecodeBounds = true;
			InputStream in = mContext.getContentResolver().openInputStream(imageUri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, opt);
			in.close();
			int pic_width = opt.outWidth;
			int pic_height = opt.outHeight;
			int target = 1024*1024;//image size，百万像素以内
			// Shrinks both sides by 10% with truncation until the area is at most 1,048,576. For
			// 4000x3000 the loop stops at 1126x845, which is 951,470 pixels.
			while(pic_width*pic_height>target){
				pic_width = (int)(pic_width*0.9);
				pic_height = (int)(pic_height*0.9);
			}
			// Integer division: 4000/1126 gives 3, but 2000x1500, which ends at 1180x884, gives 1
			// and decodes at full size.
			opt.inSampleSize = opt.outWidth/pic_width;
			opt.inJustDecodeBounds = false;
			//申请空间
			in = mContext.getContentResolver().openInputStream(imageUri);
			bm = BitmapFactory.decodeStream(in, null, opt);
			in.close();
			//按照片方向旋转图片
			if(angle!=0){
				Matrix m = new Matrix();
				int width = bm.getWidth();
				int height = bm.getHeight();
				m.setRotate(angle);
				bm=Bitmap.createBitmap(bm, 0, 0, width, height, m, true);
			}
			Log.e(TAG, imageUri.getPath());
			OutputStream out = new FileOutputStream(getFilePath());
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// Only reached on success, so after an IOException imageUri still points at the
			// source and false is returned.
			imageUri = Uri.fromFile(new File(getFilePath()));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Decodes the whole image at imageUri, shrinks it with compressImage(Bitmap) and writes it
	 * back, so imageUri must point at a writable file path.
	 */
	public void compressImage()
			throws IOException
	{
		InputStream in = mContext.getContentResolver().openInputStream(imageUri);
		Bitmap image = BitmapFactory.decodeStream(in);
		in.close();
		byte[] jpeg = compressImage(image);
		Log.e(TAG, imageUri.getPath());
		// Overwrites the file that imageUri points to with the JPEG that met the size target.
		OutputStream out = new FileOutputStream(imageUri.getPath());
		out.write(jpeg);
		out.close();
	} 

	@Override
	public void setDebugMode(boolean debug)
	{
		
	}

	@Override
	public String getSDKVersion()
	{
		return "0.1";
	}

	@Override
	public String getPluginVersion()
	{
		return "0.1";
	}
	
	/**
	 * The limit is photoSize*0.390625 KB, compared by integer division: 128 gives 50, so up to
	 * 52,223 bytes, which reads as 50, still passes.
	 */
	private byte[] compressImage(Bitmap image) {  
		  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        Log.e(TAG, "compressImage");
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        int quality = 100;  
        int size = (int)(photoSize * 0.390625);
        // The first pass repeats quality 100, then each pass drops by 10, giving 100, 90, 80 and
        // so on after the initial encode.
        while ( baos.toByteArray().length / 1024>size) {    
            baos.reset(); 
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
            quality -= 10;  
        }  
        return baos.toByteArray();  
    }
}
