/*
 * Writes a bitmap as a lossless PNG into the shared Pictures/<folder> directory and reports where
 * it went as a Uri string. From Android Q on it inserts a MediaStore row with name, type and
 * relative path and writes through the resolver, so the result is a content Uri. Before Q it
 * writes a file directly, closes it, asks the media scanner to index it and returns a file Uri.
 * Failures are raised as IOException to the caller.
 */
package common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap as a PNG under Pictures/<folder> and returns the saved image's Uri as a string:
 * through MediaStore from Android Q on, as a scanned file before.
 */
public class ImageSaver {

    /**
     * Private, so the class only serves as a holder of the static method.
     */
    private ImageSaver() {
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String name, String folder) throws IOException {
        // The extension is always added: name "frame1" is saved as "frame1.png".
        String fileName = name + ".png";
        OutputStream out = null;
        Uri imageUri = null;
        File file = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                // MediaStore path relative to shared storage, "Pictures/" followed by folder.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A null Uri means no row was created, so there is nothing to write to.
                if (imageUri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                out = contentResolver.openOutputStream(imageUri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
                // Creates the folder and any missing parents; its result is not checked, and a
                // missing directory shows up as an exception from the stream.
                dir.mkdirs();
                file = new File(dir, fileName);
                out = new FileOutputStream(file);
            }
            // compress returns false instead of throwing when it cannot encode; this turns that
            // into an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Failed to save bitmap.");
            }
            out.flush();
        } finally {
            // out is still null when the MediaStore insert fails, so the close is guarded.
            if (out != null) {
                out.close();
            }
        }
        // file is set only before Q: hand it to the media scanner and return its file Uri.
        if (file != null) {
            // Runs after the stream has been closed, so the scanner sees the whole file.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
            imageUri = Uri.fromFile(file);
        }
        // On Q and later imageUri comes from the insert; before Q it has just been replaced by the
        // file Uri.
        return imageUri.toString();
    }
}
