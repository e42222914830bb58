/*
 * Generic AsyncTask subclass whose background step returns null and whose other callbacks only
 * call the AsyncTask defaults. Subclasses override doInBackground and whichever callbacks they
 * need.
 */
package com.evdador.sdk;

import android.os.AsyncTask;

class BaseAsyncTask<Params, Progress, Result>  extends AsyncTask<Params,Progress,Result> {


    @Override
    protected Result doInBackground(Params... params) {
        // Without an override, the task delivers null to onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(Result o) {
        super.onPostExecute(o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Result o) {
        super.onCancelled(o);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
    }
}
