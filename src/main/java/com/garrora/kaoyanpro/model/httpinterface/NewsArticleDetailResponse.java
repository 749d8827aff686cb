/*
 * Wraps a single NewsInfo article in res; toString prints only res, so errcode, errmsg, version
 * and state stay out of logs.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.NewsInfo;

public class NewsArticleDetailResponse extends InterfaceResponseBase {

	public NewsInfo res;

	public NewsArticleDetailResponse() {
		super();
	}

	@Override
	public String toString() {
		return "NewsArticleDetailResponse [res=" + res + "]";
	}
	
}
