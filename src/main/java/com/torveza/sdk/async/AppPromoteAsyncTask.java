package com.torveza.sdk.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

abstract class AppPromoteAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final String Tag = "Torveza";
    protected final Context mContext;

    public AppPromoteAsyncTask(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            return doInBackground();
        } catch (Throwable e) {
            Log.e(Tag, "Error : " + printStackTrace(e));
        }
        return false;
    }

    protected abstract boolean doInBackground() throws IOException;

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

    }

    private String printStackTrace(Throwable t) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        t.printStackTrace(ps);
        ps.flush();
        return new String(baos.toByteArray());
    }

}
