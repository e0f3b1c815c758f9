// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttpFormParam): a form POST or GET whose JSON answer Gson parses.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RxHttpFormParam {

    private static final Gson GSON = new Gson();

    private final String url;
    private final boolean post;
    private final List<String[]> params = new ArrayList<>();

    RxHttpFormParam(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public RxHttpFormParam add(String key, Object value) {
        params.add(new String[]{key, value == null ? "" : String.valueOf(value)});
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            try {
                Call call = RxHttp.CLIENT.newCall(buildRequest());
                emitter.setCancellable(call::cancel);
                T result;
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    ResponseBody body = response.body();
                    result = GSON.fromJson(body == null ? "" : body.string(), type);
                }
                if (result == null) {
                    throw new IOException("Empty answer from " + url);
                }
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private Request buildRequest() {
        HttpUrl httpUrl = RxHttp.resolve(url);
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) {
                form.add(param[0], param[1]);
            }
            return new Request.Builder().url(httpUrl).post(form.build()).build();
        }
        HttpUrl.Builder query = httpUrl.newBuilder();
        for (String[] param : params) {
            query.addQueryParameter(param[0], param[1]);
        }
        return new Request.Builder().url(query.build()).get().build();
    }
}
