// Stand-in for the HMS network kit's RestClient (com.huawei.hms:network-embedded, not served): annotated service
// interfaces become form POSTs sent over OkHttp.
package com.huawei.hms.network.restclient;

import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.anno.FieldMap;
import com.huawei.hms.network.restclient.anno.FormUrlEncoded;
import com.huawei.hms.network.restclient.anno.HeaderMap;
import com.huawei.hms.network.restclient.anno.POST;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Creates service objects whose methods ({@link POST}, {@link FormUrlEncoded}, {@link HeaderMap}, {@link FieldMap})
 * return a {@link Submit} for the request they describe.
 */
public class RestClient {
    private final HttpClient httpClient;

    private final HttpUrl baseUrl;

    private final Executor callbackExecutor;

    private final boolean validateEagerly;

    private RestClient(Builder builder) {
        httpClient = builder.httpClient;
        baseUrl = HttpUrl.get(builder.baseUrl);
        callbackExecutor = builder.callbackExecutor;
        validateEagerly = builder.validateEagerly;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        if (validateEagerly) {
            for (Method method : service.getDeclaredMethods()) {
                postPath(method);
            }
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
            (proxy, method, args) -> submit(method, args));
    }

    private static String postPath(Method method) {
        POST post = method.getAnnotation(POST.class);
        // This stub handles only @FormUrlEncoded @POST methods and throws IllegalArgumentException
        // for any other method, whereas the HMS RestClient also builds other request kinds, such
        // as GET.
        if (post == null || method.getAnnotation(FormUrlEncoded.class) == null) {
            throw new IllegalArgumentException(method.getName() + " is not a @FormUrlEncoded @POST method");
        }
        return post.value();
    }

    @SuppressWarnings("unchecked")
    private Submit<?> submit(Method method, Object[] args) {
        Request.Builder request = new Request.Builder().url(baseUrl.resolve(postPath(method)));
        FormBody.Builder form = new FormBody.Builder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                for (Map.Entry<String, String> entry : ((Map<String, String>) args[i]).entrySet()) {
                    if (annotation instanceof HeaderMap) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    } else if (annotation instanceof FieldMap) {
                        form.addEncoded(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return new Submit<>(httpClient.getOkHttpClient().newCall(request.post(form.build()).build()),
            callbackExecutor);
    }

    /**
     * Builder; a base URL is required.
     */
    public static final class Builder {
        private HttpClient httpClient;

        private String baseUrl;

        private Executor callbackExecutor;

        private boolean validateEagerly;

        public Builder validateEagerly(boolean validate) {
            validateEagerly = validate;
            return this;
        }

        public Builder httpClient(HttpClient client) {
            httpClient = client;
            return this;
        }

        public Builder baseUrl(String url) {
            baseUrl = url;
            return this;
        }

        public Builder callbackExecutor(Executor executor) {
            callbackExecutor = executor;
            return this;
        }

        public RestClient build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            return new RestClient(this);
        }
    }
}
