/*
 * Lets the user pick images for one task, compresses them and uploads their files for that task.
 * Picked paths come back from CustomPhotoGalleryActivity in onActivityResult, and a
 * CompressAsyncTask compresses each one. Each result reaches setPath, which grows two lists in
 * step: bitmaps for display and file paths for upload. The send menu item passes the paths and the
 * task id to ImagesController, and the status text comes back in setResponse. Success opens the
 * task's details, and a 401 starts the logout path that clears the stored login values.
 */
package com.lordevo.elmahy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.ImageAdapter;
import com.lordevo.elmahy.contract.ContractURLs;
import com.lordevo.elmahy.listeners.IImageListener;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.listeners.IRemoveClickListener;
import com.lordevo.elmahy.listeners.IUploadImageListener;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.presenters.ImagesController;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.CompressAsyncTask;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;

public class UploadImageActivity extends AppCompatActivity implements
        IUploadImageListener,
        IRemoveClickListener,
        IImageListener,
        ILogoutListener {

    private RecyclerView images;
    private ImageAdapter adapter;
    /**
     * Bitmaps shown by the adapter. Index i always matches index i of listOfFile, because setPath
     * and OnRemoveClick change both lists together.
     */
    private ArrayList<Bitmap> list;
    private ArrayList<String> listOfFile = new ArrayList<>();
    /**
     * Request code for the gallery, checked again in onActivityResult.
     */
    private final int PICK_IMAGE_MULTIPLE = 1;
    private ImageView BTaddImage;

    private Task ticket;
    private ArrayList<String> imagesPathList;

    private String url;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The caller passes the whole Task as a Serializable under this key.
            ticket = (Task) bundle.getSerializable("TicketDetailFromList");
        }

        // Falls back to the no_type string when the task has no type.
        setTitle(ticket.getType() != null ? ticket.getType().getName() : getResources().getString(R.string.no_type));

        images = (RecyclerView) findViewById(R.id.rv_images);
        list = new ArrayList<Bitmap>();
        adapter = new ImageAdapter(list, this, "TAG");
        BTaddImage = (ImageView) findViewById(R.id.BTaddImageActivity);
        images.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        images.setLayoutManager(mLayoutManager);
        images.setAdapter(adapter);

        BTaddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent i = new Intent(UploadImageActivity.this, CustomPhotoGalleryActivity.class);
                startActivityForResult(i, PICK_IMAGE_MULTIPLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_send_button, menu);
        // Returning true makes the inflated send menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            // An empty bitmap list means nothing was picked or every image was removed, so no
            // request is sent.
            if (list.size() == 0) {
                Utils.makeToast(getResources().getString(R.string.toast_add_images), this);
            } else {
                url = ContractURLs.BASE_URL + ContractURLs.REPORT_CONTROLLER + ContractURLs.UPLOAD_IMAGE;
                if (Utils.isNetworkAvailable(this)) {
                    // Uploads the file paths, not the bitmaps, under this ticket's id. This
                    // activity is passed as the listener for the reply.
                    new ImagesController().sendImage(this, url, ticket.getId(), listOfFile,
                            this);
                } else {
                    Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
                }
            }
        }
        // The home button only closes the screen; the item still reaches the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes add nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_MULTIPLE) {
                imagesPathList = new ArrayList<>();
                String imagesPath = data.getStringExtra("data");
                // The extra holds the paths joined by '|'. The bar is escaped because split takes
                // a regex; for example, "a.jpg|b.jpg" gives two paths and starts two compress
                // tasks.
                String[] imagesPathArray = imagesPath.split("\\|");
                for (int i = 0; i < imagesPathArray.length; i++) {
                    String path = imagesPathArray[i];
                    // Each compressed result comes back through setPath rather than being added
                    // here.
                    new CompressAsyncTask(this, this).execute(path);
                }
            }
        }
    }

    @Override
    public void setResponse(final String msg) {
        // msg is compared as status-code text. Values other than "500", "200" and "401" cause no action.
        if (msg.compareTo("500") == 0) {
            Toast.makeText(this, getResources().getString(R.string.toast_upload_error_image),
                    Toast.LENGTH_LONG).show();
        } else if (msg.compareTo("200") == 0) {
            Toast.makeText(this, getResources().getString(R.string.toast_upload_message_image),
                    Toast.LENGTH_LONG).show();
            Intent i = new Intent(UploadImageActivity.this, TaskDetailsActivity.class);
            Bundle bundle = new Bundle();
            // The details screen gets only the task id as a string, under the same key that this
            // screen reads as a whole Task.
            bundle.putString("TicketDetailFromList", ticket.getId());
            i.putExtras(bundle);
            startActivity(i);
            // Finishing keeps this screen off the back stack behind the details screen.
            finish();
        } else if (msg.compareTo("401") == 0) {
            logout();
            Toast.makeText(this, "500", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void logout() {
        if (Utils.isNetworkAvailable(this)) {
            new UserController(this).logout(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setResponseLogout(final String msg) {
        // Removes the stored login keys from this preferences file, then closes the screen.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "SharedPrefLoginTag", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("role");
        editor.remove("access_token");
        editor.remove("employeeID");
        editor.apply();
        finish();
        Utils.makeToast(getResources().getString(R.string.toast_logout_success), this);
    }

    @Override
    public void serErrorLogout(final String msg) {
        Utils.makeToast(getResources().getString(R.string.toast_logout_error), this);
    }

    @Override
    public void startLoading() {
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }

    @Override
    public void setPath(final String path, final Bitmap bitmap) {
        // The path and the bitmap are appended together, so both lists stay aligned.
        listOfFile.add(path);
        list.add(bitmap);
        adapter.notifyData(list);
    }

    @Override
    public void OnRemoveClick(final int position, final String item) {
        // Removes by index. position must come from the current adapter list, because each removal
        // shifts every later entry down by one.
        list.remove(position);
        // keep the file list in step with the shown images so removed ones are not uploaded
        listOfFile.remove(position);
        adapter.notifyData(list);
    }
}
