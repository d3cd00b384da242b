/*
 * Lets the Unity activity pick a JPEG from the gallery, crop it to 3:4 with the system crop
 * activity, shrink it and report it for upload. pickPhoto asks for storage read permission under
 * request code 3 or opens the gallery directly, so the activity has to pass permission results to
 * onPermissionResult and activity results to onActivityResult. A code 3 result locates or copies
 * the picked file and starts cropping into ClipPhoto/photo plus photoIndex; a code 4 result scales
 * that file and calls uploadPhoto. Static fields carry the state between steps, and every step
 * uses UnityPlayerActivity.instance.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImagePicker {

	/**
	 * Gallery URI from the last successful pick; written in onActivityResult and never cleared
	 * here.
	 */
	public static Uri selectedUri;
	/**
	 * Suffix for the picked and photo file names in ClipPhoto; the default gives photo0.jpg.
	 */
	public static String photoIndex = "0";
	public static String photoType = "head";




	// 选择图片
	static public void pickPhoto(String type) {
		// Stored before the permission check so the value holds when the pick starts later from
		// onPermissionResult.
		photoType = type;
		if (ContextCompat.checkSelfPermission(UnityPlayerActivity.instance,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Code 3 is reused for the gallery activity; permission and activity results arrive at
			// different callbacks, so they do not clash.
			ActivityCompat.requestPermissions(UnityPlayerActivity.instance,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
		} else {
			startPickIntent();
		}
	}

	static public void startPickIntent() {
		// 如果有存储权限才直接调用图库
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/jpeg");
		ActivityCompat.startActivityForResult(UnityPlayerActivity.instance, intent, 3, null);
	}




	/**
	 * Nothing happens unless resultCode is RESULT_OK, so a cancelled pick or crop leaves files
	 * untouched and calls no uploadPhoto.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		UnityPlayerActivity.logInfo(requestCode + "");
		UnityPlayerActivity.logInfo((resultCode == Activity.RESULT_OK) + "");
		String fullName = "";
		if (resultCode == Activity.RESULT_OK) { // 状态码正确
			String newDir = UnityPlayerActivity.instance.getExternalFilesDir("") + "/ClipPhoto/";
			switch (requestCode) {
				case 3:  // 请求打开图库
					UnityPlayerActivity.logInfo("图片已选中");
					selectedUri = data.getData();
					if (selectedUri != null) {
						String pickedPath = getRealPathFromUri(UnityPlayerActivity.instance, selectedUri);
						UnityPlayerActivity.logInfo(pickedPath);
						// 确保photo目录存在
						File f = new File(newDir);
						if (!f.exists()){
							UnityPlayerActivity.logInfo("创建目录:" + newDir);
							f.mkdirs();
							UnityPlayerActivity.logInfo("目录创建成功");
						}
						if (pickedPath == null) {
							// A content URI with no file path column: crop a copy of the picked image.
							pickedPath = newDir + "picked" + photoIndex + ".jpg";
							try (InputStream in = UnityPlayerActivity.instance.getContentResolver().openInputStream(selectedUri);
								 FileOutputStream out = new FileOutputStream(pickedPath)) {
								// On IOException only the stack trace is printed, and cropImage
								// still runs with this path.
								IoUtil.copy(in, out);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Crop output goes to the name case 4 later reads, e.g.
						// ClipPhoto/photo0.jpg for index 0.
						fullName = newDir + "photo" + photoIndex + ".jpg";
						cropImage(pickedPath, fullName);
					}
					break;
				case 4:
					boolean ret = true;
					fullName = newDir + "photo" + photoIndex + ".jpg";
					try {
						// If the crop wrote nothing decodable, decodeFile returns null,
						// scaleBitmap throws NullPointerException, and the catch turns that into
						// uploadPhoto(false).
						final Bitmap src = BitmapFactory.decodeFile(fullName);
						// Caps the longest side at 700 pixels before the file is rewritten at
						// quality 80.
						final Bitmap target = scaleBitmap(src, 700, false);
						// 这里简单以覆盖方式保存
						saveBitmap(target, 80 , fullName);
					} catch (Exception e) {
						ret = false;
						e.printStackTrace();
					}
					UnityPlayerActivity.instance.uploadPhoto(ret);
					break;
				default: // 没有状态码
					UnityPlayerActivity.logInfo("没有状态码");
					break;
			}
		}
	}

	/**
	 * Null and file schemes use the URI path directly; content URIs read the DATA column of the
	 * first row; other schemes, no rows or no such column give null, which sends onActivityResult
	 * to its copy fallback.
	 */
	static public String getRealPathFromUri(Context context, Uri contentUri) {
		if (contentUri == null) {
			return null;
		}
		String res = null;
		String scheme = contentUri.getScheme();
		if (scheme == null) {
			res = contentUri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			res = contentUri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (idx > -1) {
						res = cursor.getString(idx);
					}
				}
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Code 2 proceeds only if no result is refused, and code 3 only if its single result is
	 * granted; a refusal shows a toast and opens this app's settings, and other codes are ignored.
	 */
	static public void onPermissionResult(int requestCode, int[] grantResults) {
		if (requestCode == 2) {
			boolean isPermissionGranted = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					isPermissionGranted = false;
					break;
				}
			}
			if (isPermissionGranted) {
				onCameraPermitted();
			} else {
				Toast.makeText(UnityPlayerActivity.instance, "Please open camera permission",
						Toast.LENGTH_SHORT).show();
				// A package: URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's details
				// screen, where the user can grant the permission by hand.
				Uri packageURI = Uri.parse("package:" + UnityPlayerActivity.instance.getApplicationContext().getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				UnityPlayerActivity.instance.startActivity(intent);
			}
		} else if (requestCode == 3) {
			// Request 3 asks for one permission, so only the first result is read. An interrupted
			// request has no results and counts as refused.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startPickIntent();
			} else {
				Toast.makeText(UnityPlayerActivity.instance, "Please open storage read permission",
						Toast.LENGTH_SHORT).show();
				Uri packageURI = Uri.parse("package:" + UnityPlayerActivity.instance.getApplicationContext().getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				UnityPlayerActivity.instance.startActivity(intent);
			}
		}
	}

	public static void onCameraPermitted() {
	}

	public static Bitmap scaleBitmap(final Bitmap origin, int ratio, boolean recycle) {
		final int height = origin.getHeight();
		final int width = origin.getWidth();
		// ratio is the largest allowed side, and scale is the longer side divided by it: 1400x2800
		// with 700 gives scale 4 and a 350x700 result, while images already within ratio come back
		// as the same object.
		float scale = Math.max(width / (float) ratio, height / (float) ratio);

		if (scale > 1) {
			final Bitmap newBM = Bitmap.createBitmap((int) (width / scale), (int) (height / scale), Bitmap.Config.ARGB_8888);
			final Canvas c = new Canvas(newBM);
			final Paint paint = new Paint();
			paint.setFilterBitmap(true);
			c.drawBitmap(origin, new Rect(0, 0, width, height), new Rect(0, 0, (int) (width / scale), (int) (height / scale)), paint);
			// The original is recycled after drawing, so callers must not use origin once a shrink
			// happened.
			origin.recycle();
			return newBM;
		}
		return origin;
	}

	/**
	 * target is recreated empty for the crop app to write into, and the result comes back through
	 * onActivityResult with request code 4.
	 */
	static public void cropImage(String origin, String target) {
		UnityPlayerActivity.logInfo("裁剪照片输出目录=" + target);
		// 定义原地址
		File file = new File(origin);
		// A missing source is only logged; the crop intent is still sent.
		if (file.exists()) {
			UnityPlayerActivity.logInfo("原文件存在=" + origin);
		}
		// 定义目的地址
		File newfile = new File(target);
		try {
			// 如果文件存在 则删除
			if (newfile.exists()) {
				newfile.delete();
			}
			newfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");

		Uri uri = null;
		Uri outputUri = null;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    // 适配安卓7.0
			uri = FileProvider.getUriForFile(UnityPlayerActivity.instance,
					UnityPlayerActivity.instance.getApplicationContext().getPackageName() + ".provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			outputUri = FileProvider.getUriForFile(UnityPlayerActivity.instance, UnityPlayerActivity.instance.getApplicationContext().getPackageName() + ".provider", newfile);

		} else {
			uri = Uri.fromFile(file);
			outputUri = Uri.fromFile(newfile);

		}
		// 设置要裁剪的目标文件为图片类型
		intent.setDataAndType(uri, "image/*");
		UnityPlayerActivity.logInfo("原地址:" + uri.toString());

		intent.putExtra("crop", true);//可裁剪
		// 裁剪框的比例，3：4
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		intent.putExtra("scale", true);
		//将剪切的图片保存到目标Uri中
		UnityPlayerActivity.logInfo("目的地址:" + outputUri.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// With return-data false the cropped image is written to EXTRA_OUTPUT instead of being
		// returned in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);

		// The intent's grant flags cover its data URI but not EXTRA_OUTPUT, so both URIs are
		// granted to each app that can handle the crop action.
		grantUriToIntentApps(UnityPlayerActivity.instance, intent, uri);
		grantUriToIntentApps(UnityPlayerActivity.instance, intent, outputUri);

		ActivityCompat.startActivityForResult(UnityPlayerActivity.instance, intent, 4, null);
	}

	/**
	 * Compresses to JPEG in memory, with quality from 0 to 100, then overwrites the target. A failed
	 * write is thrown to the caller.
	 */
	static public void saveBitmap(final Bitmap bmp, int quality, String strTarget) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final File bitmapFile = new File(strTarget);
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		try (FileOutputStream fos = new FileOutputStream(bitmapFile)) {
			fos.write(baos.toByteArray());
			fos.flush();
		}
	}




	static public void grantUriToIntentApps(Context context, Intent intent, Uri uri) {
		PackageManager pm = context.getPackageManager();
		// MATCH_DEFAULT_ONLY lists the activities an implicit start could pick; with none, nothing
		// is granted.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolveInfos) {
			context.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}




}
