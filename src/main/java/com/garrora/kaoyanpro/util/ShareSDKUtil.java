package com.garrora.kaoyanpro.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * Every share method removes the stored account first, so each share authorizes from scratch. The
 * SSOSetting flag differs per platform: false for Weibo and QQ, true for QZone.
 */
public class ShareSDKUtil {
    public void doSinaShare(Context mContext,PlatformActionListener paListener,
            String shareContent,String defImageUrl,String defImagePath){
        Platform weibo = new SinaWeibo(mContext);
        weibo.getDb().removeAccount();
        weibo.setPlatformActionListener(paListener);
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText(shareContent);
        sp.setImageUrl(defImageUrl);
        weibo.SSOSetting(false);
        weibo.share(sp);
    }
    
    public void doRenRenShare(Context mContext,PlatformActionListener paListener,
            String shareTitle,String shareUrl,String shareContent
            ,String defImageUrl,String defImagePath,String origin){
        
    }
    
    public void doQQShare(Context mContext,PlatformActionListener paListener,
            String shareTitle,String shareUrl,String shareContent
            ,String defImageUrl,String defImagePath){
        Platform qq = new QQ(mContext);
        qq.getDb().removeAccount();
        qq.setPlatformActionListener(paListener);
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(shareTitle);
        sp.setTitleUrl(shareUrl);
        sp.setText(shareContent);
        sp.setImageUrl(defImageUrl);
        qq.SSOSetting(false);
        qq.share(sp);
    }
    
    /**
     * QZone also takes site and siteUrl, which the other platforms here do not set.
     */
    public void doQZoneShare(Context mContext,PlatformActionListener paListener,
            String shareTitle,String shareUrl,String shareContent
            ,String defImageUrl,String defImagePath,String site,String siteUrl
            ){
        Platform qzone = new QZone(mContext);
        qzone.getDb().removeAccount();
        qzone.setPlatformActionListener(paListener);
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(shareTitle);
        sp.setTitleUrl(shareUrl);
        sp.setText(shareContent);
        sp.setImageUrl(defImageUrl);
        sp.setSite(site);
        sp.setSiteUrl(siteUrl);
        // This is the only share in this class that passes true to SSOSetting.
        qzone.SSOSetting(true);
        qzone.share(sp);
    }
    
    public void doWeChatShare(Context mContext,PlatformActionListener paListener,
            int shareType,String shareTitle,String shareContent,String defImagePath
            ,String defImageUrl,String shareUrl){
       
    }
    
    public void doWeChatMShare(Context mContext,PlatformActionListener paListener,
            int shareType,String shareTitle,String shareContent,String defImagePath
            ,String defImageUrl,String shareUrl){
    	
    }
}
