/*
 * Lets the user tick images from the device's shared media store and hands their file paths back
 * to the caller. onCreate loads every image path into imagePaths first and only then sizes
 * selected to match, so one grid position indexes both. The adapter's checkbox and image clicks
 * write selected, and the select button reads it to build the result. Thumbnails are decoded from
 * the file each time a grid cell is bound. An empty store gives an empty grid, and pressing select
 * then only shows a toast.
 */
package com.lordevo.elmahy.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;

/**
 * Shows the device's images with a checkbox each. The ticked file paths go back to the caller
 * joined by "|" under the extra "data".
 */
public class CustomPhotoGalleryActivity extends AppCompatActivity {

    private GridView gvGallery;
    private Button btnSelect;
    /**
     * Filled once by loadImagePaths; its order fixes the positions that selected and the adapter
     * use.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * One flag per entry of imagePaths, all false at first; the two must keep the same length,
     * since both the select loop and getView index this array by path position.
     */
    private boolean[] selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_gallery);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        gvGallery = (GridView) findViewById(R.id.gv_gallery);
        btnSelect = (Button) findViewById(R.id.btn_gallery_select);

        loadImagePaths();
        // Created after loading, so its length equals the number of paths found in this call.
        selected = new boolean[imagePaths.size()];
        gvGallery.setAdapter(new GalleryAdapter());

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins ticked paths in grid order with "|" only between them; with paths a, b, c
                // and positions 0 and 2 ticked, the result is "a|c".
                StringBuilder paths = new StringBuilder();
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (selected[i]) {
                        if (paths.length() > 0) {
                            paths.append("|");
                        }
                        paths.append(imagePaths.get(i));
                    }
                }
                // Nothing ticked: the caller would get one empty path, so stay here instead.
                if (paths.length() == 0) {
                    Utils.makeToast(getResources().getString(R.string.toast_add_images), CustomPhotoGalleryActivity.this);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("data", paths.toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setting a result, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Newest first. A missing provider or a refused permission gives a null cursor and an empty
     * gallery.
     */
    private void loadImagePaths() {
        // Only the DATA column is read; _ID is projected so rows can be sorted by it.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media._ID + " DESC");
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows without a path are skipped, so imagePaths never holds null.
                    if (path != null) {
                        imagePaths.add(path);
                    }
                }
            }
        } catch (SecurityException e) {
            // A refused storage permission ends the scan; whatever was collected so far, usually
            // nothing, is shown.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Backs the grid with imagePaths and reads and writes the activity's selected array by
     * position.
     */
    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the list does not change after loading.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated views; only new rows are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(CustomPhotoGalleryActivity.this)
                        .inflate(R.layout.item_gallery_image, parent, false);
            }
            ImageView imgGallery = (ImageView) convertView.findViewById(R.id.img_gallery);
            final CheckBox cbGallery = (CheckBox) convertView.findViewById(R.id.cb_gallery);

            imgGallery.setImageBitmap(decodeThumbnail(imagePaths.get(position)));
            // The listener is replaced before the state is set, so a recycled row doesn't write
            // its old position.
            cbGallery.setOnClickListener(null);
            cbGallery.setChecked(selected[position]);
            cbGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the state the checkbox has after the user's tap.
                    selected[position] = cbGallery.isChecked();
                }
            });
            imgGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture toggles too, and the checkbox is set by hand; setChecked
                    // does not fire a click listener, so this does not toggle twice.
                    selected[position] = !selected[position];
                    cbGallery.setChecked(selected[position]);
                }
            });
            return convertView;
        }
    }

    /**
     * Decodes a small copy for the grid: the sample size halves the image until it is near 128
     * pixels on its shorter side.
     */
    private static Bitmap decodeThumbnail(String path) {
        // The first decode reads only the image size and decodes no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        int shorter = Math.min(options.outWidth, options.outHeight);
        // Worked example: for 1000×600 the shorter side is 600; 600/2=300 and 600/4=150 pass,
        // 600/8=75 fails, so sampleSize is 4 and the bitmap is about 250×150. A file that can't be
        // read leaves the size at 1.
        while (shorter / (sampleSize * 2) >= 128) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null when the file cannot be decoded, which leaves the cell's image empty.
        return BitmapFactory.decodeFile(path, options);
    }
}
