// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp): form POSTs and GETs over OkHttp against a base URL.
package rxhttp.wrapper.param;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class RxHttp {

    static final OkHttpClient CLIENT = new OkHttpClient();

    private static volatile String baseUrl;

    private RxHttp() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url, true);
    }

    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam(url, false);
    }

    /** An absolute URL as it is; a relative one against the base URL. */
    static HttpUrl resolve(String url) {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute != null) {
            return absolute;
        }
        if (baseUrl == null) {
            throw new IllegalStateException("RxHttp base URL not set, cannot resolve " + url);
        }
        HttpUrl resolved = HttpUrl.get(baseUrl).resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("Bad URL " + url);
        }
        return resolved;
    }
}
