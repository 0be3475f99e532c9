/*
 * Sends one request to url off the main thread and discards the response: the stream is opened and
 * closed unread, errors are printed, and the result is always null.
 */
package unnamed;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

public final class UrlPingTask extends AsyncTask {
	public String url;

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchUrl();
	}

	private Void fetchUrl() {
		try {
			URL theUrl = new URL(url);
			URLConnection urlConnection = theUrl.openConnection();
			urlConnection.setDefaultUseCaches(false);
			urlConnection.setConnectTimeout(0);
			urlConnection.getInputStream().close();
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		
		return null;
	}
}
