/*
 * Caches a successful HTTP response body, decoded as UTF-8, in the application's HTTP cache under
 * a URL, and shows a connection-failure toast when a request fails with an error. The URL must be
 * given through the constructor or setCacheUrl before the response arrives, since onSuccess reads
 * it then.
 */
package com.daldaza.cache;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseApplication;
import com.daldaza.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class CacheHttpResponseHandler extends AsyncHttpResponseHandler {

    private BaseApplication app;
    private String url;

    public CacheHttpResponseHandler() {
        app = BaseApplication.getApplication();
    }

    public CacheHttpResponseHandler(String url) {
        app = BaseApplication.getApplication();
        setCacheUrl(url);
    }

    public void setCacheUrl(String url) {
        this.url = url;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Nothing is stored when the URL is null or empty, or when the body is null.
        if (url != null && !url.equals("") && responseBody != null) {
            try {
                app.getHttpCache().set(url, new String(responseBody, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (error != null) {
            // Only failures that carry a Throwable show the toast; a failure with a null error
            // stays silent.
            Toast.makeText(app, R.string.connect_server_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
