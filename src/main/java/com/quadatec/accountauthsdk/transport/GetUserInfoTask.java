/*
 * Fetches basic user info on an AsyncTask. The GET runs in doInBackground, and uid, nickname and
 * the four avatar sizes are handed to the callback on the main thread.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

public class GetUserInfoTask extends AsyncTask<Void, Void, Void> {
    private getUserInfoRunner mRunner;
    private UserInfoGotCallback mCallback;
    private String mAccessToken;

    public GetUserInfoTask(Context c, String client_id, String uid, String accessToken, UserInfoGotCallback callback) {
        mRunner = new getUserInfoRunner(c);
        mRunner.setParams(client_id, uid,accessToken);
        mCallback = callback;
        // Kept so the callback can return the same token the caller supplied; the token is not
        // read from the reply.
        this.mAccessToken = accessToken;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mRunner.doWork();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The string values come from the reply's "result" object and are empty when the status is
        // not 1. The access token is the one passed to the constructor.
        mCallback.onUserInfoGot(mRunner.getStatus(),mRunner.getErrorCode(),mRunner.getUid(),mRunner.getNickname(),mAccessToken,mRunner.getFile300(),mRunner.getFile200(),mRunner.getFile70(),mRunner.getFile50());
    }

    public interface UserInfoGotCallback {
        public void onUserInfoGot(boolean status,int errorCode,String uid,String nickname,String accessToken,String file300,String file200,String file70,String file50);
    }
}
