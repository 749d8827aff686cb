/*
 * Shares text, an image URL and, depending on the platform, a title, link or site through
 * ShareSDK. The targets are Sina Weibo, Renren, QQ, QZone, WeChat and WeChat Moments. Each method
 * follows the same sequence: build the platform, clear its stored account, attach the caller's
 * listener, fill that platform's ShareParams, set SSO, and call share. Results reach the caller
 * only through the PlatformActionListener.
 */
package com.garrora.kaoyanpro.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Every share method removes the stored account first, so each share authorizes from scratch. The
 * SSOSetting flag differs per platform: true for QZone, false for the others.
 */
public class ShareSDKUtil {
    /**
     * The Weibo share carries only the text and an image URL, with no title or link.
     */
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
    
    /**
     * Renren also takes a title, a link and origin, which is sent as the share comment.
     */
    public void doRenRenShare(Context mContext,PlatformActionListener paListener,
            String shareTitle,String shareUrl,String shareContent
            ,String defImageUrl,String defImagePath,String origin){
        Platform renren = new Renren(mContext);
        renren.getDb().removeAccount();
        renren.setPlatformActionListener(paListener);
        Renren.ShareParams sp = new Renren.ShareParams();
        sp.setTitle(shareTitle);
        sp.setTitleUrl(shareUrl);
        sp.setText(shareContent);
        sp.setImageUrl(defImageUrl);
        sp.setComment(origin);
        renren.SSOSetting(false);
        renren.share(sp);
    }
    
    /**
     * QQ takes a title, a title link, text and an image URL.
     */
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
     * QZone additionally sends the site name and site URL.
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
        qzone.SSOSetting(true);
        qzone.share(sp);
    }
    
    /**
     * shareType selects the WeChat message kind, and the link is set with setUrl rather than
     * setTitleUrl.
     */
    public void doWeChatShare(Context mContext,PlatformActionListener paListener,
            int shareType,String shareTitle,String shareContent,String defImagePath
            ,String defImageUrl,String shareUrl){
        Platform wechat = new Wechat(mContext);
        wechat.getDb().removeAccount();
        wechat.setPlatformActionListener(paListener);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(shareTitle);
        sp.setText(shareContent);
        sp.setImageUrl(defImageUrl);
        sp.setUrl(shareUrl);
        wechat.SSOSetting(false);
        wechat.share(sp);
    }
    
    /**
     * Same fields as the WeChat share, but sent to Moments.
     */
    public void doWeChatMShare(Context mContext,PlatformActionListener paListener,
            int shareType,String shareTitle,String shareContent,String defImagePath
            ,String defImageUrl,String shareUrl){
        Platform moments = new WechatMoments(mContext);
        moments.getDb().removeAccount();
        moments.setPlatformActionListener(paListener);
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(shareTitle);
        sp.setText(shareContent);
        sp.setImageUrl(defImageUrl);
        sp.setUrl(shareUrl);
        moments.SSOSetting(false);
        moments.share(sp);
    }
}
