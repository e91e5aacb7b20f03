/*
 * Downloads an image on a background thread, re-encodes it as PNG to a file, and reports the
 * outcome to Lua. startDownLoad reads the URL, save path and timeouts from JSON into fields and
 * then starts a thread running this object. That thread fetches the URL, decodes the body into a
 * Bitmap, writes it to the save path, and records a status code. onFinish then packs the status,
 * HTTP code, path and URL into JSON and hands it to the Lua thread. The fields are shared between
 * the caller and the worker thread, so reusing one instance overwrites the previous request's
 * settings.
 */
package com.lanveria.TVFramework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHttpPost;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownloadImage implements Runnable{

	/**
	 * Values reported under "mDownloadStatus": -1 general failure, -2 blank URL, -3 read
	 * interrupted, 1 success.
	 */
	private static final int kDownloadError = -1;
	private static final int kDownloadUrlError = -2;
	private static final int kDownloadTimeout = -3;
	private static final int kDownloadSuccess = 1;

	/**
	 * Only a received response changes this value; a blank URL or a request that throws first
	 * leaves 404 or the previous request's code.
	 */
	private int mHTTPCode = HttpStatus.SC_NOT_FOUND;

	private int mDownloadStatus = kDownloadError;
	private String mSavePath;
	private String mUrl;
	/**
	 * Milliseconds; these are passed as the HttpClient connection and socket timeouts.
	 */
	private int mHttpTimeOut = 10000;
	private int mSocketTimeOut = 10000;
	
	@Override
	public void run() {
		downloadPNG(mUrl);
	}
	
	public void startDownLoad(final String jsonStr) {
		try {
			// A parse failure is swallowed and the thread still starts; on a fresh instance mUrl
			// stays null, which downloadPNG reports as -2.
			JSONObject json = new JSONObject(jsonStr);
			mUrl = json.optString("url", "");
			mSavePath = json.optString("savePath", "");
			mHttpTimeOut = json.optInt("httpTimeOut", 10000);
			mSocketTimeOut = json.optInt("socketTimeOut", 10000);
		} catch (Exception e) {
		}
		// Starting the thread after the fields are assigned guarantees the worker sees the parsed
		// values.
		new Thread(this).start();
	}

	private void downloadPNG(String url) {
		// Reset on each run so an earlier success is not reported for a failed request.
		mDownloadStatus = kDownloadError;
		// A URL of only spaces, such as "   ", becomes "" after replace and gives status -2.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.replace(" ", "").trim())) {
			mDownloadStatus = kDownloadUrlError;
		}else{
			InputStream inputStream = null;
			FileOutputStream fos = null;
			DefaultHttpClient client = null;
			try {
				// 设置Socket超时和连接超时，单位：毫秒
				client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout", mHttpTimeOut);
				client.getParams().setParameter("http.socket.timeout", mSocketTimeOut);
				AppHttpPost.setProxy(client);
				HttpGet getRequest = new HttpGet(url);
				HttpResponse httpResponse = client.execute(getRequest);
				mHTTPCode = httpResponse.getStatusLine().getStatusCode();
				// Any other status, for example 404, leaves status -1 while mHTTPCode records 404.
				if (mHTTPCode == HttpStatus.SC_OK) {
					// only a timeout while reading the body counts as a download timeout
					try {
						HttpEntity entity = httpResponse.getEntity();
						// Buffering reads the whole body before decoding, so a socket timeout
						// while reading arrives here as InterruptedIOException.
						BufferedHttpEntity httpEntity = new BufferedHttpEntity(entity);
						inputStream = httpEntity.getContent();
						Bitmap bmp = BitmapFactory.decodeStream(inputStream);
						// decodeStream returns null for undecodable data; compress then throws and
						// the generic handler sets -1. An unwritable path fails as an IOException,
						// which also leaves -1.
						fos = new FileOutputStream(mSavePath);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						// Frees the pixel memory immediately instead of waiting for collection.
						bmp.recycle();
						System.gc();
						mDownloadStatus = kDownloadSuccess;
					} catch (InterruptedIOException e) {
						mDownloadStatus = kDownloadTimeout;
					}
				}
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			} catch(OutOfMemoryError e){
				// Running out of memory while decoding a large image is logged, and the status
				// remains -1.
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
				mDownloadStatus = kDownloadError;
			} finally {
				// Closing in finally releases the stream, file and connections on success and on
				// every failure path.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}

		// Runs on the worker thread for every outcome, including the blank-URL case, so Lua always
		// gets a result.
		onFinish();

	}

	public void onFinish() {
		JSONObject json = new JSONObject();
		try {
			json.put("mDownloadStatus", mDownloadStatus);
			json.put("mSavePath", mSavePath);
			json.put("mHTTPCode", mHTTPCode);
			json.put("mUrl", mUrl);

			callLua(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    public void callLua(final String ret){
		// The result is stored under "HttpDownloadImage"/"result" before the Lua handler is
		// called, so the handler can read it.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("HttpDownloadImage", "result", ret);
				AppActivity.call_lua("NativeEvent.onHttpDownloadImage");
			}
		});
    }
	
}
