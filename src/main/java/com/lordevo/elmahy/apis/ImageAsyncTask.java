/*
 * Uploads a set of image files for one job as a single multipart POST, off the UI thread. The
 * listener brackets the work: startLoading runs before the background step. setResponse gets the
 * result string, followed by stopLoading, after the background step. The result is the HTTP status
 * code as text, or a placeholder string when the request fails before a response arrives.
 */
package com.lordevo.elmahy.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lordevo.elmahy.listeners.IUploadImageListener;
import com.lordevo.elmahy.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ImageAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Full upload URL from the caller, posted to as given.
     */
    String REST_SERVER_HTTPS_POST_IMG_URI;
    IUploadImageListener listener;
    private Context context;


    String reportID;
    /**
     * Local file paths. Each becomes one binary part of the request.
     */
    ArrayList<String> listOfFiles;

    public ImageAsyncTask(Context context, String REST_SERVER_HTTPS_POST_IMG_URI, String reportID, ArrayList<String> listOfFiles, IUploadImageListener listener) {
        this.context = context;
        this.reportID = reportID;
        this.listOfFiles = listOfFiles;
        this.listener = listener;

        this.REST_SERVER_HTTPS_POST_IMG_URI = REST_SERVER_HTTPS_POST_IMG_URI;
    }

    @Override
    protected String doInBackground(Void... params) {
        // This placeholder is returned only if uploadFile throws past its own handler. Failures
        // inside its try block yield "response Empty" instead.
        String result = "empty";

        try {
            result = uploadFile(reportID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.startLoading();
    }

    /**
     * Runs on the UI thread after doInBackground, so the listener can touch views here.
     */
    @Override
    protected void onPostExecute(String result) {
        listener.setResponse(result);
        listener.stopLoading();
    }

    protected String uploadFile(String reportID) {
        Log.e("IMG_URI", REST_SERVER_HTTPS_POST_IMG_URI);

        String result = "response Empty";
        try {
            HttpClient httpclient = getNewHttpClient();

            HttpPost httppost = new HttpPost(REST_SERVER_HTTPS_POST_IMG_URI);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            File file;
            // Parts are named by index and labeled image/png whatever the file's real format. Two
            // paths give parts "image0" and "image1", each with the file's own name. An empty list
            // sends only the jobId part.
            for (int i = 0; i < listOfFiles.size(); i++) {
                file = new File(listOfFiles.get(i));
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addBinaryBody("image" + i, file, ContentType.create("image/png"), file.getName());
            }
            // The report id is sent as a text part named jobId.
            builder.addTextBody("jobId", reportID);


            HttpEntity multipart = builder.build();
            httppost.setEntity(multipart);
            Log.e("Content-Length", String.valueOf(multipart.getContentLength()));
            // Adds a bearer token read through Utils.getAccessToken to the request.
            httppost.addHeader("authorization", "Bearer " + Utils.getAccessToken(context));
            HttpResponse response = httpclient.execute(httppost);
            // Only the status code is kept, e.g. "200". The response body is never read.
            result = String.valueOf(response.getStatusLine().getStatusCode());
            // Shutting down the connection manager releases this call's connections, since each
            // upload builds its own client.
            httpclient.getConnectionManager().shutdown();
            String msg = response.toString();
            Log.e("IMG_result", result);
            Log.e("IMG_msg", msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a client with HTTP/1.1, UTF-8 content charset and a thread-safe connection manager.
     * It maps http to port 80 and https to port 443, using the library's browser-compatible
     * hostname verifier. If any step throws, it falls back to a DefaultHttpClient with default
     * settings.
     */
    public HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separators, so "a\nb" becomes
     * "ab". The reader is closed in the finally block, and an IOException leaves whatever was read
     * so far.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

}
