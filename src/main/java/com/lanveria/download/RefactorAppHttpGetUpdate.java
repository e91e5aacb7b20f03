/*
 * Downloads a file on its own thread and reports to Lua. The static mDownloads map is the one
 * record of which downloads are live. Execute reads the JSON, registers the download under its id,
 * schedules a timeout message carrying this object on the caller's handler, and starts the thread.
 * Each callback checks or removes the map entry, so whichever of completion, failure, timeout or
 * cancel ends a download first is the only ending Lua hears of. After a cancel, nothing more is
 * sent.
 */
package com.lanveria.download;

import android.os.Handler;
import android.os.Message;

import com.lanveria.application.Game;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua's httpGetFile: {"id","url","savePath","timeout"}. Size, progress, success and failure go to
 * Lua as onLuaJCall("httpGetFile", {"id","event":"size"|"progress"|"success"|"failed",...}).
 */
public class RefactorAppHttpGetUpdate implements RefactorDownloadListener {
	/** The downloads still running, by id. */
	private static final Map<String, RefactorAppHttpGetUpdate> mDownloads = new HashMap<String, RefactorAppHttpGetUpdate>();
	private String mId = "";
	private String mUrl = "";
	private String mSavePath = "";
	private volatile HttpURLConnection mConnection;
	private int mTimeout;
	/** When bytes last arrived (or the download started), in System.currentTimeMillis(). */
	private volatile long mLastBytesTime;

	public void Execute(String param, Handler handler, int what) {
		// The default is set before parsing, so a missing "timeout" falls back to it. A JSON error
		// leaves id, url and savePath empty; the download still starts, and the empty URL then
		// fails as ERROR_INCORRECT_URL.
		mTimeout = RefactorDownloaderConstants.DEFAULT_TIMEOUT;
		try {
			JSONObject json = new JSONObject(param);
			mId = json.optString("id");
			mUrl = json.optString("url");
			mSavePath = json.optString("savePath");
			mTimeout = json.optInt("timeout", mTimeout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLastBytesTime = System.currentTimeMillis();
		synchronized (mDownloads) {
			// A second Execute with the same id replaces the first entry. The earlier download's
			// running() then turns false and its remaining callbacks are dropped.
			mDownloads.put(mId, this);
		}
		// The first timeout check comes a full mTimeout after the start; HandleTimeout posts it
		// again while bytes keep arriving.
		handler.sendMessageDelayed(handler.obtainMessage(what, this), mTimeout);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		InputStream in = null;
		OutputStream out = null;
		try {
			mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
			mConnection.setConnectTimeout(RefactorDownloaderConstants.DEFAULT_TIMEOUT);
			mConnection.setReadTimeout(mTimeout);
			// Gives -1 when the server sends no length, which ends the download below with
			// ERROR_UNKNOWN_FILE_SIZE.
			int totalSize = mConnection.getContentLength();
			if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				onDownloadFailed(ERROR_SERVER_NO_RESPONSE);
				return;
			}
			if (totalSize < 0) {
				onDownloadFailed(ERROR_UNKNOWN_FILE_SIZE);
				return;
			}
			onGetTargetDownloadFileSize(totalSize);
			File target = new File(mSavePath);
			in = mConnection.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[RefactorDownloaderConstants.DEFAULT_BUFFER_SIZE_PERTHREAD];
			int downloaded = 0;
			int length;
			long lastCallback = System.currentTimeMillis();
			// Stops at end of stream, or as soon as the entry is gone or replaced (cancel,
			// timeout), so a stopped download does no further reads.
			while (running() && (length = in.read(buffer)) > 0) {
				mLastBytesTime = System.currentTimeMillis();
				out.write(buffer, 0, length);
				downloaded += length;
				// Progress goes out at most once per DEFAULT_CALLBACK_PERIOD; the call after the
				// loop always reports the final count.
				if (System.currentTimeMillis() - lastCallback >= RefactorDownloaderConstants.DEFAULT_CALLBACK_PERIOD) {
					lastCallback = System.currentTimeMillis();
					onDownloadingSize(downloaded, totalSize);
				}
			}
			in.close();
			out.close();
			onDownloadingSize(downloaded, totalSize);
			// Example: totalSize 1000 and the stream ends after 600 bytes, so this reports
			// failure. If a cancel or timeout stopped the loop, end() finds no entry and the
			// failure stays silent.
			if (downloaded < totalSize) {
				onDownloadFailed(ERROR_SERVER_NO_RESPONSE);
			} else {
				onDownloadSuccess(target, mConnection.getContentType());
			}
		} catch (MalformedURLException e) {
			onDownloadFailed(ERROR_INCORRECT_URL);
		} catch (ProtocolException e) {
			onDownloadFailed(ERROR_PROTOCOL_EXCEPTION);
		} catch (IOException e) {
			onDownloadFailed(ERROR_SERVER_NO_RESPONSE);
		} catch (Exception e) {
			onDownloadFailed(ERROR_UNKNOWN_ERROR);
		} finally {
			// Closes the streams again so that paths which throw before the explicit close still
			// release them; closing an already closed stream has no effect.
			close(in);
			close(out);
		}
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
		}
	}

	private boolean running() {
		synchronized (mDownloads) {
			// Compares identity, not just presence, so a download replaced under the same id
			// counts as stopped.
			return mDownloads.get(mId) == this;
		}
	}

	/** Removes the download from the running ones; false when it had already ended. */
	private static boolean end(String id, RefactorAppHttpGetUpdate download) {
		synchronized (mDownloads) {
			if (mDownloads.get(id) != download) {
				return false;
			}
			mDownloads.remove(id);
			return true;
		}
	}

	/** Stops the download whose id Lua gives ({"id"}), telling Lua nothing more of it. */
	public static void cancelUpdateDownloadById(String param) {
		// If param is not JSON, the whole string is used as the id.
		String id = param;
		try {
			id = new JSONObject(param).optString("id");
		} catch (JSONException e) {
		}
		RefactorAppHttpGetUpdate download;
		synchronized (mDownloads) {
			download = mDownloads.remove(id);
		}
		// The entry is already removed, so once the transfer is cut off the download thread's
		// later callbacks report nothing.
		if (download != null && download.mConnection != null) {
			download.mConnection.disconnect();
		}
	}

	/**
	 * The timeout of a download (msg.obj): one that ended is left alone; one still running fails when
	 * nothing arrived for its timeout, else the check comes again when that time would be up.
	 */
	public static void HandleTimeout(Message msg) {
		RefactorAppHttpGetUpdate download = (RefactorAppHttpGetUpdate) msg.obj;
		if (!download.running()) {
			return;
		}
		// Example: timeout 10000 and the last bytes came 4000 ms ago, so remaining is 6000 and the
		// check is posted again 6000 ms later. After 10000 ms or more with no bytes, the download
		// fails.
		long remaining = download.mTimeout - (System.currentTimeMillis() - download.mLastBytesTime);
		if (remaining > 0) {
			msg.getTarget().sendMessageDelayed(msg.getTarget().obtainMessage(msg.what, download), remaining);
		} else {
			// Reporting before disconnecting removes the entry first, so the failure the download
			// thread then meets finds nothing to report.
			download.onDownloadFailed(ERROR_SERVER_NO_RESPONSE);
			if (download.mConnection != null) {
				download.mConnection.disconnect();
			}
		}
	}

	private void callLua(String event, String key, Object value, String key2, Object value2) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", mId);
		map.put("event", event);
		map.put(key, value);
		if (key2 != null) {
			map.put(key2, value2);
		}
		Game.onLuaJCall("httpGetFile", map);
	}

	@Override
	public void onGetTargetDownloadFileSize(int totalSize) {
		// Holding the map lock across the check and the post means a cancel cannot remove the
		// entry between them; running() takes the same lock re-entrantly.
		synchronized (mDownloads) {
			if (running()) {
				callLua("size", "totalSize", totalSize, null, null);
			}
		}
	}

	@Override
	public void onDownloadingSize(int downloadedLength, int totalSize) {
		synchronized (mDownloads) {
			if (running()) {
				callLua("progress", "downloadedLength", downloadedLength, "totalSize", totalSize);
			}
		}
	}

	@Override
	public void onDownloadSuccess(File target, String contentType) {
		// Only the caller that removes the entry reports, so success and a racing timeout never
		// both reach Lua.
		if (end(mId, this)) {
			callLua("success", "savePath", target.getPath(), "contentType", contentType);
		}
	}

	@Override
	public void onDownloadFailed(int errorCode) {
		if (end(mId, this)) {
			callLua("failed", "errorCode", errorCode, null, null);
		}
	}
}
