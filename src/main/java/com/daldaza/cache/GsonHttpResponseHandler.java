/*
 * Turns a response body into an object of the handler's type argument with Gson, then passes it
 * down a chain of onSuccess overloads. The three-argument overload calls the two-argument one,
 * which calls the one-argument one, so a subclass overrides whichever level it needs. An optional
 * interceptor then gets the parsed object together with the raw string. Malformed JSON is routed
 * to onFailure instead.
 */
package com.daldaza.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;

public class GsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    /**
     * One Gson instance, built with default builder settings, is shared by every handler instance.
     */
    private static final Gson gson = getGsonInstance();

    private Type genericType;
    private ResponseInterceptor interceptor;

    private static Gson getGsonInstance() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        return gsonBuilder.create();
    }

    public GsonHttpResponseHandler() {
        // 获取泛型类
        Type superType = getClass().getGenericSuperclass();
        // The target type is the first type argument of the direct superclass, so the handler must
        // be created as a subclass that names a concrete type, such as new
        // GsonHttpResponseHandler<User>() {...}. Otherwise the cast to ParameterizedType throws.
        genericType = ((ParameterizedType) superType).getActualTypeArguments()[0];
    }

    public void setResponseInterceptor(ResponseInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Empty by default; this is the level most subclasses override.
     */
    public void onSuccess(T typedClass) {}

    public void onSuccess(int statusCode, T typedClass) {
        onSuccess(typedClass);
    }

    public void onSuccess(int statusCode, Header[] headers, T typedClass) {
        onSuccess(statusCode, typedClass);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String responseString;
            // A null body is parsed as the empty string rather than passed to Gson as null.
            if (responseBody == null)
                responseString = "";
            else
                responseString = new String(responseBody, "UTF-8");
            T typedClass = gson.fromJson(responseString, genericType);
            onSuccess(statusCode, headers, typedClass);
            // The interceptor runs after the subclass callbacks, and only when parsing succeeded.
            if (interceptor != null) {
                interceptor.onSuccessResponse(statusCode, headers, typedClass, responseString);
            }
        } catch (JsonSyntaxException e) {
            // Status -1 and a null error mark a JSON parse failure, as opposed to a transport
            // failure.
            onFailure(-1, headers, responseBody, null);
        } catch (UnsupportedEncodingException e) {
            // A decoding failure is still reported as a success, with a null object.
            onSuccess(statusCode, headers, (T) null);
        }
    }

    /**
     * Failures are ignored unless a subclass overrides this.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}


    public interface ResponseInterceptor {

        <T> void onSuccessResponse(int statusCode, Header[] headers, T typedClass, String response);
    }

}
