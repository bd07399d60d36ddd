package sa.gov.dalvorix.projectplus.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image from the gallery or take one with the camera. The camera writes
 * "tempImage" in the external cache dir.
 */
public class ImagePicker {

    private static final String TEMP_IMAGE = "tempImage";

    /**
     * A chooser of the gallery and the camera.
     */
    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(context.getExternalCacheDir(), TEMP_IMAGE));
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(pickIntent, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        return chooser;
    }

    /**
     * The picked image: the gallery's when the result carries one, else the camera's. Null when
     * the pick was cancelled or the image can't be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return null;
        if (data == null || data.getData() == null)
            return BitmapFactory.decodeFile(new File(context.getExternalCacheDir(), TEMP_IMAGE).getPath());
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
