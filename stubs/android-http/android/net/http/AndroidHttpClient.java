// Stand-in for Android's legacy android.net.http.AndroidHttpClient (absent from android-all 15).
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/** Hands its work to httpclient's DefaultHttpClient. */
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        // Only sets the user agent; Android's version also sets timeouts and turns off redirects.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}
