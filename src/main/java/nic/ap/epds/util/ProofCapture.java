package nic.ap.epds.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera steps shared by the photo and proof-document screens: the camera app is asked for a
 * picture, its thumbnail is kept as a JPEG file in the app's files dir, and the file is later sent
 * as Base64 JPEG text.
 */
public class ProofCapture {

    /**
     * Opens the camera; the picture comes back to the activity's onActivityResult with this code.
     */
    public static void take(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /**
     * Saves the thumbnail the camera returned (its "data" extra) as name.jpg in the files dir and
     * shows it in view. Returns the file's path, or null when the camera gave no picture or the
     * file could not be written.
     */
    public static String save(Activity activity, Intent data, String name, ImageView view) {
        Bitmap picture = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (picture == null) {
            return null;
        }
        File file = new File(activity.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        view.setImageBitmap(picture);
        return file.getAbsolutePath();
    }

    /**
     * The image file at path as Base64 JPEG text on one line, or null when there is no readable
     * image there.
     */
    public static String encode(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
