package com.garrora.kaoyanpro.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.daldaza.util.Logger;

public class BaseWebViewClient extends BaseWebViewHandleErrorClient {

	UrlAnalysisUtility urlAnalysisUtility = new UrlAnalysisUtility();
    WebView webview;

    public BaseWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.e("Override URL=" + url);
        webview = view;

        if (url.startsWith("muchong://?")) {
			urlAnalysisUtility.analysisUrl(view.getContext(), url.substring("muchong://?".length(), url.length()),
					null);
        } else {
			// Stays false when startActivity throws, e.g. when no app handles the scheme, so the
			// URL falls back to normal WebView handling.
			boolean sfIntent = false;
        	try{
				if(!url.startsWith("http") && !url.startsWith("https")){
	        		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	        		view.getContext().startActivity(intent);
	        		sfIntent = true;
	        	}
        	}catch(Exception e){
        	}
        	if(!sfIntent){
				return super.shouldOverrideUrlLoading(view, url);
        	}

        }

        return true;
    }

}
