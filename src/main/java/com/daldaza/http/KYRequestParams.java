/*
 * Request parameters that can be read back as name/value pairs ordered by name, for code that
 * needs a fixed parameter order. The constructors pass straight to RequestParams.
 */
package com.daldaza.http;

import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class KYRequestParams extends RequestParams {
    public KYRequestParams() {
        super();
    }

    public KYRequestParams(Map<String, String> source) {
        super(source);
    }

    public KYRequestParams(String key, String value) {
        super(key, value);
    }

    public KYRequestParams(Object... keysAndValues) {
        super(keysAndValues);
    }

    public List<BasicNameValuePair> getSortParamsBasicNameValuePair() {
        List<BasicNameValuePair> result = getParamsList();
        if (result != null) {
            // The list from getParamsList is sorted in place, and a null list is returned
            // unchanged.
            Collections.sort(result, new Comparator<BasicNameValuePair>() {
                @Override
                public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
                    // Names compare with case-sensitive String.compareTo, so "Z" comes before "a".
                    // Collections.sort is stable, so pairs with the same name keep their relative
                    // order.
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }
        return result;
    }
}
