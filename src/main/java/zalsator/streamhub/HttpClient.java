package zalsator.streamhub;

import com.loopj.android.http.AsyncHttpClient;

/**
 * One static client is shared by every caller in the process.
 */
public class HttpClient {
    /**
     * HTTP client for Zalsator requests
     **/
    public static AsyncHttpClient client = new AsyncHttpClient();
}
