/*
 * Lets the user pick between taking a photo and choosing one from the gallery, then launches the
 * matching activity for a result. The camera writes straight into a fixed file for the given
 * PhotoId, and copyFileFromGalleyIntent copies a gallery pick into that same file. Either way, the
 * caller reads one path from getPhotoFile once its activity result for the request code arrives.
 * deletePhotoFile clears that file when the photo is no longer wanted.
 */
package com.pelretec.degree.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelretec.degree.common.ui.dialog.DialogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class PhotoUtils {

    /**
     * Appended to the enum name, so AVATAR maps to "AVATAR_capture_photo.jpg". Each PhotoId has
     * one file, and every new photo overwrites it.
     */
    public static final String CAPTURE_PHOTO_NAME = "_capture_photo.jpg";

    /**
     * 头像应用于那个业务
     **/
    public enum PhotoId {
        AVATAR
    }

    /**
     * 从相机或者相册获取头像
     *
     * @param fromActivity fromActivity
     */
    public void getPhoto(final Activity fromActivity, final PhotoId photoId, final int requestCode) {
        DialogUtil dialogUtil = new DialogUtil();
        String[] selections = {"拍照", "从相册选择"};
        dialogUtil.createListDialog(fromActivity, "插入图片", null, null, null, Arrays.asList(selections),
                new DialogUtil.ListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Position 0 is the first entry, "拍照" (take photo). Any other position
                        // opens the album.
                        if (position == 0) {
                            startToCameraActivity(fromActivity, photoId, requestCode);
                        } else {
                            startToAlbumActivity(fromActivity, requestCode);
                        }
                    }
                });
    }

    /**
     * 实际执行拍照
     */
    private boolean startToCameraActivity(Activity activiy, PhotoId photoId, int requestCode) {
        boolean started = false;
        // When external storage is not writable, nothing is launched and the method returns false.
        // The dialog listener ignores that return value.
        if (FileUtils.isExternalStorageWritable()) {
            try {
                Uri uri = getPhotoUri(photoId);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app save the image into this file, so the caller
                // reads the image from getPhotoFile rather than from the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activiy.startActivityForResult(intent, requestCode);
                // This is reached only if startActivityForResult did not throw, for example with
                // ActivityNotFoundException. Any exception is printed and false is returned.
                started = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return started;
    }

    /**
     * 从相册获取
     */
    public boolean startToAlbumActivity(Activity activiy, int requestCode) {
        boolean started = false;
        if (FileUtils.isExternalStorageWritable()) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // ACTION_PICK on the image store is tried first. ACTION_GET_CONTENT is the
                // fallback, and if neither resolves to an activity, nothing starts and false is
                // returned.
                if (intent.resolveActivity(activiy.getPackageManager()) != null) {
                    activiy.startActivityForResult(intent, requestCode);
                    started = true;
                } else {
                    Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent2.setType("image/*");
                    if (intent2.resolveActivity(activiy.getPackageManager()) != null) {
                        activiy.startActivityForResult(intent2, requestCode);
                        started = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return started;
    }

    /**
     * Copies the content behind the result intent's Uri into the PhotoId file, replacing what was
     * there. It returns false for a null intent, a null Uri or an I/O failure. A failure while
     * closing the streams is only printed and does not change the true result.
     */
    public static boolean copyFileFromGalleyIntent(Context context, Intent data, PhotoId photoId) {
        if (data == null || data.getData() == null) {
            return false;
        }
        Uri selectedImage = data.getData();
        File tmpPhotoFile = getPhotoFile(photoId);
        InputStream is = null;
        OutputStream os = null;
        try {
            if (!tmpPhotoFile.exists()) {
                tmpPhotoFile.createNewFile();
            }
            is = context.getContentResolver().openInputStream(selectedImage);
            os = new FileOutputStream(tmpPhotoFile);
            FileUtils.copyStream(is, os);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Places the file in the IMAGE directory and creates it empty if it is absent. If
     * createNewFile throws, it is tried once more; a second failure is only printed, and the File
     * is returned even if it does not exist.
     */
    public static File getPhotoFile(PhotoId photoId) {
        File photoFile = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.IMAGE), photoId.name() +
                CAPTURE_PHOTO_NAME);
        if (photoFile != null && !photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                try {
                    photoFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return photoFile;
    }

    /**
     * Removes the stored photo for this id; the result of delete is not checked.
     */
    public static void deletePhotoFile(PhotoId photoId) {
        File file = getPhotoFile(photoId);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Gives the camera a file Uri for the same per-id file.
     */
    private Uri getPhotoUri(PhotoId photoId) {
        return Uri.fromFile(getPhotoFile(photoId));
    }

}
