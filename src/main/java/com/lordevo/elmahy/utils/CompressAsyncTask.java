package com.lordevo.elmahy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.IImageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes the image at the given path, writes a JPEG copy into MAG_FMS/Images (the folder
 * Utils.deleteImagesPath empties) and hands the copy's path and the bitmap to the listener on the
 * main thread. If the image can't be read or written, the listener is not called and a toast says
 * so.
 */
public class CompressAsyncTask extends AsyncTask<String, Void, Bitmap> {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private Context context;
    private IImageListener listener;
    private String compressedPath;

    public CompressAsyncTask(Context context, IImageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        String path = paths[0];

        // Only the size is read first, to pick a sample size that halves the image until its
        // longer side fits MAX_SIDE.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        File folder = new File(Environment.getExternalStorageDirectory(), "MAG_FMS/Images");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("IMG_", ".jpg", folder);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
            compressedPath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            listener.setPath(compressedPath, bitmap);
        } else {
            Utils.makeToast(context.getResources().getString(R.string.toast_compress_image_error), context);
        }
    }
}
