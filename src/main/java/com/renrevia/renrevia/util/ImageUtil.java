package com.renrevia.renrevia.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.obririx.tools_base.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera, album and crop intents for the avatar. Results come back to the activity's
 * onActivityResult with request code 0 (camera), 1 (album) and 2 (crop). Files of the app are
 * handed out through the FileProvider "<package>.fileprovider" (paths in R.xml.file_paths).
 */
public class ImageUtil {

    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CROP = 2;

    private static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Starts the camera, which writes the photo into the file at path.
     */
    public static void openSysCamera(Activity activity, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Uri uri = FileProvider.getUriForFile(activity, getAuthority(activity), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Starts an album pick; the picked image's Uri is the result intent's data.
     */
    public static void selectFromLocal(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Gives a content Uri that other apps can read for an image file of the app. With
     * checkDecodable the file must also decode as an image. On failure errorText is shown and
     * null returned.
     */
    public static Uri getImageContentUri(Context context, File imageFile, boolean checkDecodable, String errorText) {
        try {
            if (checkDecodable) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                if (options.outWidth <= 0) {
                    throw new IOException("Not an image: " + imageFile);
                }
            }
            return FileProvider.getUriForFile(context, getAuthority(context), imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, errorText);
            return null;
        }
    }

    /**
     * Makes the Uri a crop writes into: from Android 11 a new MediaStore image in Pictures,
     * before it a file:// Uri in the public Pictures folder (the caller reads its path).
     */
    public static Uri createImageUri(Context context, boolean uniqueName) {
        String name = uniqueName ? "crop_" + System.currentTimeMillis() + ".jpg" : "crop.jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return Uri.fromFile(new File(dir, name));
    }

    /**
     * Starts the system crop of inputUri into outputUri as a JPEG of outputX x outputY pixels
     * with the given aspect ratio.
     */
    public static void startPhotoZoom(Activity activity, Uri inputUri, Uri outputUri, boolean scale, boolean scaleUpIfNeeded,
                                      int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", scale);
        intent.putExtra("scaleUpIfNeeded", scaleUpIfNeeded);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The write grant reaches a content output only through the clip data.
        if (ContentResolver.SCHEME_CONTENT.equals(outputUri.getScheme())) {
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
        }
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Copies the crop behind uri into the app's cache and returns that file, or null on failure.
     */
    public static File getCropFile(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "crop.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
