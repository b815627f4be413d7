/*
 * Background task with no input, progress or result; its background step just returns null.
 */
package com.lordevo.elmahy.database;

import android.os.AsyncTask;

public class DeleteTaskAsyncTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }
}
