/*
 * Each call to newFile replaces currentPath, so after the camera step it names the photo and after
 * the crop step it names the crop.
 */
package app.lesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import java.io.File;

/**
 * Gets a square avatar photo: from the camera (request 11001) or the gallery (11002), then
 * cropped (11003). Each step's result comes back to the activity's onActivityResult; the photo
 * taken and the crop are written to getCurrentPath().
 */
public class AvatarPicker {

    public static final int REQUEST_CAMERA = 11001;
    public static final int REQUEST_GALLERY = 11002;
    public static final int REQUEST_CROP = 11003;

    private BaseFragmentActivity activity;
    /**
     * Null until the first newFile call.
     */
    private String currentPath;

    public AvatarPicker(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void showDialog(String title) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item in the list, the camera; any other index opens
                        // the gallery.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            pickPhoto();
                        }
                    }
                }).show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo into this file instead of returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile()));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Crops the photo at the current path (the camera's). */
    public void cropPhoto(int w, int h) {
        // Must follow a camera result; before any newFile call currentPath is null and new File
        // throws.
        cropPhoto(Uri.fromFile(new File(currentPath)), w, h);
    }

    /** Crops src to w x h into a new current path. */
    public void cropPhoto(Uri src, int w, int h) {
        // Aspect and output are both w and h; for example, 200 by 200 gives a square crop of 200
        // by 200 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", w);
        intent.putExtra("aspectY", h);
        intent.putExtra("outputX", w);
        intent.putExtra("outputY", h);
        // With return-data false, the crop comes back as the file named by EXTRA_OUTPUT, not as a
        // bitmap inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile()));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** A fresh file in the app's external files dir (its files dir without external storage). */
    private File newFile() {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // The millisecond timestamp gives each call its own file name.
        File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
        currentPath = file.getAbsolutePath();
        return file;
    }
}
