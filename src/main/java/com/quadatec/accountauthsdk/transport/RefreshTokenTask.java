/*
 * Runs a RefreshTokenRunner on an AsyncTask. The POST happens in doInBackground, off the main
 * thread. The status, error code, uid and both tokens then reach the callback on the main thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

public class RefreshTokenTask extends AsyncTask<Void, Void, Void> {
    private RefreshTokenRunner mRunner;
    private RefreshedTokenGotCallback mCallback;

    public RefreshTokenTask(Context c, String client_id, String refreshtoken,String uid,String redirect_uri, RefreshedTokenGotCallback callback) {
        mRunner = new RefreshTokenRunner(c);
        // Parameters go onto the transport here, on the constructing thread, before execute sends
        // them.
        mRunner.setParams(client_id,refreshtoken,uid,redirect_uri);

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

        // On failure the uid and both token arguments are empty strings and errCode holds the
        // server's code.
        mCallback.onRefreshedTokenGot(mRunner.getStatus(),mRunner.getErrorCode(),mRunner.getUid(),mRunner.getAccessToken(),mRunner.getRefreshToken());
    }

    public interface RefreshedTokenGotCallback {
        public void onRefreshedTokenGot(boolean status,int errCode, String uid, String access_token, String refresh_token);
    }
}
