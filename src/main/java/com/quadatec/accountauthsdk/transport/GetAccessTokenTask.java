/*
 * Runs a GetAccessTokenRunner on an AsyncTask. The request goes out in doInBackground, off the
 * main thread. The status, error code, uid and both tokens are then delivered to the callback on
 * the main thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

public class GetAccessTokenTask extends AsyncTask<Void, Void, Void> {
    private GetAccessTokenRunner mRunner;
    private AccesssTokenGotCallback mCallback;

    public GetAccessTokenTask(Context c, String client_id, String client_secret,String code,String redirect_uri, AccesssTokenGotCallback callback) {
        // The runner and its parameters are set up on the thread that builds the task, before
        // execute is called.
        mRunner = new GetAccessTokenRunner(c);
        mRunner.setParams(client_id, client_secret,code,redirect_uri);
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mRunner.doWork();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Each argument is read from the finished reply. On failure the string arguments are empty
        // and the error code comes from the server.
        mCallback.onAccesssTokenGot(mRunner.getStatus(),mRunner.getErrorCode(),mRunner.getUid(),mRunner.getAccessToken(),mRunner.getRefreshToken());
    }

    public interface AccesssTokenGotCallback {
        public void onAccesssTokenGot(boolean status,int errorCode, String uid, String access_token, String refresh_token);
    }
}
