/*
 * Parses a string of "key=value" pairs joined by "&" into a map, then reads its "act" entry to
 * pick an action and reports the outcome through two optional callbacks. analysisUrl first calls
 * getUrlKeyValue, then URL-decodes each value it needs as UTF-8. For a share action it shortens
 * the title and intro before handing them to the share listener, and only after that signals the
 * result listener. An exception thrown while decoding or dispatching is caught and stops the
 * remaining steps of the call.
 */
package com.garrora.kaoyanpro.util;

import android.content.Context;
import android.text.TextUtils;

import com.daldaza.util.Logger;

import java.net.URLDecoder;
import java.util.HashMap;

public class UrlAnalysisUtility {

	public static final String MELRINIA_REG_HEADER = "muchong://?";
	
	public static enum TurnTypeEnum{
		THREAD_DETAIL,
		FORUM_DETAIL,
		NEWS_LIST,
		NEWS_DETAIL,
		WEBVIEW,
		OTHER
	}
	
	/**
	 * Returns null rather than an empty map when the input is null or empty, or when no piece
	 * splits into exactly two parts. For example, "act=a&x&id=5=6" yields {act=a}, because "x"
	 * gives one part and "id=5=6" gives three. A repeated key keeps its last value, and values are
	 * stored still encoded.
	 */
	public static HashMap<String, String> getUrlKeyValue(String value){
		HashMap<String, String> mapResult = new HashMap<String, String>();
		if(TextUtils.isEmpty(value)){
			mapResult = null;
			return mapResult;
		}
		String[] valueArray = value.split("&");
		// A string made only of separators, such as "&&", splits to an empty array and lands here.
		if(valueArray.length < 1){
			mapResult = null;
			return mapResult;
		}else{
			for(String s : valueArray){
				String[] tempArray = s.split("=");
				if(tempArray.length == 2){
					mapResult.put(tempArray[0], tempArray[1]);
				}
			}
			if(mapResult.size() == 0){
				mapResult = null;
			}
		}
		return mapResult;
	}
	
	public interface UrlAnalysisShareListener{
		void onShare(String title, String conten, String url, String imageUrl);
	}
	
	public interface UrlAnalysisListener{
		void urlAnalysisResult(TurnTypeEnum type, String id);
	}
	
	
	/**
	 * Passes no result listener, so only the share callback can fire.
	 */
	public void analysisUrl(Context mContext,String valueStr, UrlAnalysisShareListener shareListener){
		analysisUrl(mContext, valueStr,shareListener, null);
	}
	
	/**
	 * 解析url 跳转
	 */
	public void analysisUrl(Context mContext,String valueStr, UrlAnalysisShareListener shareListener, UrlAnalysisListener resultListener){
		// A null result covers empty input and input with no usable pairs, so the size check below
		// is only a second guard.
		HashMap<String, String> mapValue = getUrlKeyValue(valueStr);
		try {
			if(mapValue == null || mapValue.size() == 0){
				return;
			}else{
				// A missing "act" key gives null here, and decoding null throws, so the catch
				// below ends the call with nothing reported.
				String actStr = URLDecoder.decode(mapValue.get("act"), "UTF-8");
				Logger.e(actStr);
				if("club_subject".equals(actStr)){
					URLDecoder.decode(mapValue.get("id"), "UTF-8");
				}
				// The act checks are separate ifs, but each compares against a different literal,
				// so at most one branch runs.
				if("news_subject".equals(actStr)){
					String idStr = URLDecoder.decode(mapValue.get("id"), "UTF-8");
					if(resultListener != null){
						resultListener.urlAnalysisResult(TurnTypeEnum.NEWS_DETAIL, idStr);
					}
				}
				if("pubs_share".equals(actStr)){
					String url = URLDecoder.decode(mapValue.get("url"), "UTF-8");
					String title = URLDecoder.decode(mapValue.get("title"), "UTF-8");
					String intro = URLDecoder.decode(mapValue.get("intro"), "UTF-8");
					String pic = URLDecoder.decode(mapValue.get("pic"), "UTF-8");
					// Title and intro are cut to their first 30 chars; a 45-char title keeps
					// characters 0 to 29.
					if(title.length() > 30){
						title= title.substring(0, 30);
					}
					if(intro.length() > 30){
						intro= intro.substring(0, 30);
					}
					if(shareListener != null){
						Logger.e("url:" + url);
						Logger.e("title:" + title);
						Logger.e("intro:" + intro);
						Logger.e("pic:" + pic);
						shareListener.onShare(title, intro, url, pic);
					}
					// For a share, the result listener gets OTHER with a null id, after the share
					// callback has already run.
					if(resultListener != null){
						resultListener.urlAnalysisResult(TurnTypeEnum.OTHER, null);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	

}
