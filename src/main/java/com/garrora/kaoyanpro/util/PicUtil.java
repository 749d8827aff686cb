/*
 * Builds image URLs on the server's resize endpoint and user or teacher avatar URLs. The
 * constructor captures the display metrics once. getImageUrl later uses their density to scale the
 * requested size, while the other builders only join constants with ids.
 */
package com.garrora.kaoyanpro.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garrora.kaoyanpro.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PicUtil {
	
	private String TAG = "PicSizeUtil";
	
	private int screenW;
	private int screenH;
	
	private DisplayMetrics dm;
	private Context mContext;
	
	/**
	 * Reads the default display's metrics once, so later rotation or display changes are not
	 * reflected in dm or the stored width and height.
	 */
	public PicUtil(Context context){
		this.mContext = context;	
	
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);	
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenH = dm.heightPixels;
		screenW = dm.widthPixels;
		
	}
	
	/**
	 * The scale is densityDpi/160, capped at 2, and the height keeps the iW:iH ratio through
	 * integer division. For example, at 480 dpi the scale caps at 2, and 100x75 becomes 200 by
	 * 200*75/100=150, giving "200_150.png". iW must be nonzero. If encoding fails, the bare
	 * endpoint URL is returned.
	 */
	public String getImageUrl(String imageUrl,int iW,int iH){
		
		String resultUrl = new Constant().INTERFACE_URL_IMG_CREATE;
		float scale = dm.densityDpi / 160f;
		if(scale > 2){
			scale = 2;
		}
		
		int newW = (int)(iW*scale);
		int newH = newW * iH / iW;
		
		try {
			resultUrl = resultUrl +newW + "_" + newH + ".png?url="+ URLEncoder.encode(imageUrl, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return resultUrl;
	}
	
	/**
	 * Uses the given size unchanged, with no density scaling.
	 */
	public String getFixSizeImageUrl(String imageUrl,int iW,int iH){
		String resultUrl = new Constant().INTERFACE_URL_IMG_CREATE;
		try {
			resultUrl = resultUrl +iW + "_" + iH + ".png?url="+ URLEncoder.encode(imageUrl, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return resultUrl;
	}
	
	public DisplayMetrics getScreenSizeInfo(){
		return dm;
	}
	
	/**
	 * Requests the 120-pixel variant. The Max teacher variant below omits the size suffix.
	 */
	public String getUserHeaderIamgeUrl(String uid){
		return new Constant().INTERFACE_URL_GET_HEADERIMAGE + uid + "_120.png";
	}
	
	public String getTeacherHeaderIamgeUrl(String uid){
		return new Constant().INTERFACE_URL_GET_TEACHER_HEADERIMAGE + uid + "_120.png";
	}
	
	public String getTeacherHeaderIamgeUrlMax(String uid){
		return new Constant().INTERFACE_URL_GET_TEACHER_HEADERIMAGE + uid + ".png";
	}
	
	public String getDownloadEWMUrl(){
		return new Constant().INTERFACE_URL_GET_EWMURL + Constant.ANDROID_APP_ID +".png";
	}
}
