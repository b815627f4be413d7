/*
 * Starts a new ImageAsyncTask for each sendImage call with the URL, report id, image list and
 * listener. Results reach the listener from that task.
 */
package com.lordevo.elmahy.presenters;

import android.content.Context;

import com.lordevo.elmahy.apis.ImageAsyncTask;
import com.lordevo.elmahy.listeners.IUploadImageListener;

import java.util.ArrayList;

public class ImagesController {

    public void sendImage(Context context, String url, String reportID, ArrayList<String> imgList, IUploadImageListener listener) {
        new ImageAsyncTask(context, url, reportID, imgList, listener).execute();
    }
}
