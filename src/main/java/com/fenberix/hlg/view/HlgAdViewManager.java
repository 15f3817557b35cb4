/*
 * Shows ad creatives as overlay windows added through WindowManager: a bottom banner (type "1"), a
 * centred interstitial ("2") and a full-screen splash ("3"). show picks the window geometry for
 * the type and builds the content as a text, full-image or icon layout inside that type's static
 * RelativeLayout. It then adds corner logos and a close button, adds the layout as a window, and
 * fires listener callbacks and show reports. Images are read from a local cache file; on a miss a
 * download starts, and its onDownloadFinished callback posts to imageHandler, which puts the
 * bitmap into the most recent full-image view. Clicks reach onClick, which uses the view id to
 * remove the window; content clicks then go to handleAdClick, which reports the click and opens a
 * URL or starts an APK download.
 */
package com.fenberix.hlg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.hlg.api.PushHelper;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.download.ImageDownloadTask;
import com.fenberix.hlg.download.DownloadListener2;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.bd.AdData;
import com.fenberix.hlg.protocols.bd.AdInfo;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.utils.ActivityUtils;
import com.fenberix.hlg.utils.DownloadUtil;
import com.fenberix.hlg.utils.FileUtils;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.ScreenUtils;

import java.io.File;

/**
 * 显示管理类,负责显示开屏、插屏、banner，以及显示与添加的五个监听接口
 * @ClassName: HlgAdViewManager
 * 
 */
public class HlgAdViewManager implements View.OnClickListener, DownloadListener2{ //异步加载图片回调接口实现

    /**
     * Used to build every view, convert dp sizes, open the ad URL and send reports; the window
     * manager itself is taken from the application context.
     */
    private Context context;
    /**
     * Static so the static dismiss methods can remove windows without an instance; each
     * constructor call overwrites it with a fresh lookup.
     */
    private static WindowManager windowManager;
    /**
     * One params object is reused for every window; each show path overwrites gravity, width and
     * height before addView, so the geometry always matches the type being added.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Static window roots, one per type, shared by all instances and set to null by the dismiss
     * methods; the builders add into them, so the matching field must be created before a builder
     * runs.
     */
    private static RelativeLayout interstitialLayout;//插屏View
    private static RelativeLayout bannerLayout;//banner View
    private static RelativeLayout splashLayout;//开屏View

    /**
     * Scratch views for the corner logos; addCornerIcons creates them, places them and nulls them
     * again, so each layout gets new instances rather than a view that already has a parent.
     */
    private static ImageView adIconView;//广告icon
    private static ImageView downloadIconView;//下载icon
    private RelativeLayout.LayoutParams adIconLayoutParams;
    private RelativeLayout.LayoutParams downloadIconLayoutParams;

    /**
     * These ids are the keys of the switch in onClick: root ids mark content views whose click
     * opens the ad, and close ids only dismiss; they must stay distinct from one another and from
     * the child ids 100, 102, 103 and 110 used inside the builders.
     */
    private static final int INTERSTITIAL_ROOT_ID = 10000; //插屏id
    private static final int INTERSTITIAL_CLOSE_ID = 10001;//插屏关闭
    private static final int BANNER_ROOT_ID = 10002;//banner id
    private static final int BANNER_CLOSE_ID = 10003;//banner关闭
    private static final int SPLASH_ROOT_ID = 10004;//开屏id
    private static final int SPLASH_CLOSE_ID = 10005;//开屏关闭

    /**
     * Message codes posted by onDownloadFinished to imageHandler; only the loaded code has a case
     * there.
     */
    private static final int MSG_IMAGE_LOADED = 10006;
    private static final int MSG_IMAGE_FAILED = 10007;

    /**
     * Same numeric values as the message codes; IMAGE_FAILED_ALIAS_ID is set as the view id of
     * both corner logos, which matches no onClick case.
     */
    private static final int IMAGE_LOADED_ALIAS_ID = 10006;//标识，下载id
    private static final int IMAGE_FAILED_ALIAS_ID = 10007;

    /**
     * Message code that show schedules on splashTimeoutHandler when a splash is added.
     */
    private static final int MSG_SPLASH_TIMEOUT = 10008;

    private static String LOG_TAG = HlgAdViewManager.class.getSimpleName();

    private AdResponse adData;
    /**
     * Copied from show; handleAdClick starts an APK download only while this is true.
     */
    private boolean clickEnabled;
    /**
     * Ad slot from show, sent with the show, click and download reports and passed to
     * DownloadUtil.
     */
    private int adSlot;
    /**
     * Set by show before any builder or timeout runs; show, splashTimeoutHandler and both bitmap
     * loaders call it without a null check, so show must have run first.
     */
    private MobShowListener listener;
    /**
     * The most recently built full-image view; imageHandler writes downloaded bitmaps into it,
     * whichever ad started the download.
     */
    private ImageView fullImageView;//全屏图片
    /**
     * Set to the type string when a full-image view is built; imageHandler only logs it and clears
     * it to "".
     */
    private String currentHlgType;//当前显示大图的广告类型
    /**
     * Icon image of the most recent non-banner icon layout built by buildIconAdView.
     */
    private ImageView bannerIconView;//banner的图标

    private int anchorViewId;
    /**
     * True only between a successful banner addView and dismissBanner; dismissBanner removes the
     * window only when it is set, because removing a view the window manager never added throws.
     */
    private static boolean bannerShowing = false;

    /**
     * Reset to false each time show puts up a splash and set to true on a splash content click, so
     * the timeout then only logs instead of calling onHlgDismissed a second time.
     */
    private boolean splashClicked = false;


    /**
     * 开屏超时处理：未被点击时自动关闭开屏
     */
    private Handler splashTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SPLASH_TIMEOUT:
                    /***
                     * 开屏超时：
                     * 如果没有被点击，需要手动dismiss开屏
                     */
                    if(!splashClicked){
                        Logger.debug(LOG_TAG, "splash未被点击");
                        //手动dismiss开屏
                        listener.onHlgDismissed();
                        dismissSplash();
                    }else{
                        Logger.debug(LOG_TAG, "splash被点击");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * handler
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_IMAGE_LOADED:
                    String localPath = (String) msg.obj;
                    //刷新广告
                    try {
                        // decodeFile returns null for a missing or undecodable file, in which case
                        // the view is cleared rather than an exception being thrown.
                        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                        //更新图片
                        if(fullImageView != null){
                            fullImageView.setImageBitmap(bitmap);
                            Logger.debug(LOG_TAG, "CURRENT_HLG_TYPE:"+currentHlgType);
                            // Cleared after each delivery; the value is only used by the log line
                            // above.
                            currentHlgType = "";
                        }else{
                            Logger.debug(LOG_TAG, "mImageView=null");
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The context must stay valid for as long as this manager builds views and sends reports.
     */
    public HlgAdViewManager(Context context) {
        this.context = context;
        // The WindowManager comes from the application context and is stored in the static field,
        // so the dismiss methods use the one looked up by the most recently constructed manager.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        // TYPE_PHONE is a system-level window type, so the ad sits above ordinary application
        // windows instead of inside an activity.
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath; the ad only needs
        // touches, and FLAG_ALT_FOCUSABLE_IM changes how the window relates to the input method.
        windowParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // RGBA_8888 gives the window an alpha channel so transparent parts of the close button and
        // the logos show through.
        windowParams.format = PixelFormat.RGBA_8888;
    }

    /**
     * Each of the three type branches follows the same order: remove the old window of that type,
     * set the geometry, create a new root layout, build the content, add the logos and close
     * button, call onHlgReady, and add the window. Afterwards onHlgPresent is called and the show
     * is reported; for example, show("3", l, true, 5, bean) also schedules the splash timeout.
     */
    public final void show(String type, MobShowListener listener,final boolean clickEnabled, int slot, AdResponse bean) {
        // The lock is the class object because the layouts, windowManager and bannerShowing are
        // static and shared by every instance.
        synchronized (HlgAdViewManager.class) {

        // A null or empty type skips everything, callbacks included; a non-empty type other than
        // "1", "2" or "3" still reaches onHlgPresent and the reports.
        if(!TextUtils.isEmpty(type)){
            this.clickEnabled = clickEnabled;
            this.adSlot = slot;
            this.listener = listener;

            if (type.equals("1")) {
                Logger.debug(LOG_TAG, "show--BANNER");
                // Removes any banner already on screen first, so at most one banner window exists
                // at a time.
                dismissBanner();
                windowParams.gravity = Gravity.BOTTOM;
                windowParams.width = LayoutParams.MATCH_PARENT;
                // With a 1080 px wide portrait screen the banner is 1080 / 9 = 120 px tall.
                windowParams.height = getBannerHeight();

                // Clears an old layout that dismissBanner left alone because it had never been
                // added to the window.
                if (null != bannerLayout && null != windowManager) {
                    bannerLayout.removeAllViews();
                }
                bannerLayout = new RelativeLayout(context);

                AdInfo adInfo = bean.getAdData().getAdInfo();
                // adType 1 is text, 2 is a large image and 3 is an icon; any other value leaves
                // bannerViewTmp null, so nothing is added to the window while the callbacks still
                // run.
                int adType = adInfo.getAdType();// 1.文字、2.大图、3.icon

                ViewGroup bannerViewTmp = null;
                switch (adType) {
                    case 1: bannerViewTmp = buildTextAdView(bean, "1"); break;
                    case 2: {
                        currentHlgType = "1";
                        // Returns null on a cache miss after starting a download, so the view is
                        // first built without an image and filled in later by imageHandler.
                        Bitmap imageBitmap = loadBitmapOrDownload(adInfo.getImageUrl());//大图的bitmap
                        bannerViewTmp = buildFullImageAdView(bean, "1", imageBitmap);
                        break;
                    }
                    case 3:{
                        Bitmap iconBitmap = null;//icon bitmap
                        String picUrl = adInfo.getIconUrl();
                        //1验证是否存在文件
                        iconBitmap = loadBitmapFromCache(picUrl);
                        if(iconBitmap != null){
                            Logger.debug(LOG_TAG, "icon已经存在");
                            bannerViewTmp = buildIconAdView(bean, "1", iconBitmap);
                        }else{
                            Logger.debug(LOG_TAG, "icon不存存在");
                            // Starts the download, blocks this thread for one second and reads the
                            // cache again; if the file is still missing, the icon view is built
                            // empty and stays empty, because imageHandler only updates
                            // fullImageView.
                            loadBitmapOrDownload(picUrl);
                            sleepOneSecond();
                            iconBitmap = loadBitmapFromCache(picUrl);
                            bannerViewTmp = buildIconAdView(bean, "1", iconBitmap);
                        }
                        break;
                    }
                }

                // The logos and close button are added after the builder, which clears the layout
                // first; RelativeLayout draws children in the order they were added, so these end
                // up on top of the content.
                addCornerIcons(bannerLayout);
                addCloseButton("1");
                // onHlgReady is called before addView, so the callback runs while the window is
                // not yet attached.
                this.listener.onHlgReady();
                if(bannerViewTmp != null){
                    windowManager.addView(bannerViewTmp, windowParams);
                    // Set only after addView succeeds, which dismissBanner relies on.
                    bannerShowing = true;
                }

            } else if (type.equals("2")) {
                Logger.debug(LOG_TAG, "show--INTERSTITAL");
                // Removes any earlier interstitial window before a new root layout replaces the
                // static field.
                dismissInterstitial();
                interstitialLayout = new RelativeLayout(context);
                windowParams.gravity = Gravity.CENTER;
                // Portrait uses MATCH_PARENT; landscape uses the pixel screen width reported by
                // ScreenUtils.
                windowParams.width = ScreenUtils.isPortrait(context) ?  LayoutParams.MATCH_PARENT : ScreenUtils.getScreenWidth(context);
                // Only type "2" gives a non-zero height here; for example, a 1080 px portrait
                // width gives 540 px.
                windowParams.height = computeInterstitialHeight("2");

                AdInfo adInfo = bean.getAdData().getAdInfo();
                int adType = adInfo.getAdType();// 1.文字、2.大图、3.icon

                ViewGroup interstitialViewTmp = null;
                switch (adType) {
                    case 1: interstitialViewTmp = buildTextAdView(bean, "2"); break;
                    case 2: {
                        currentHlgType = "2";
                        Bitmap imageBitmap = loadBitmapOrDownload(adInfo.getImageUrl());
                        interstitialViewTmp = buildFullImageAdView(bean, "2", imageBitmap);break;
                    }
                    case 3: {
                        Bitmap iconBitmap = null;//icon bitmap
                        String picUrl = adInfo.getIconUrl();
                        //1验证是否存在文件
                        iconBitmap = loadBitmapFromCache(picUrl);
                        if(iconBitmap != null){
                            Logger.debug(LOG_TAG, "icon已经存在");
                            interstitialViewTmp = buildIconAdView(bean, "2", iconBitmap);
                        }else{
                            Logger.debug(LOG_TAG, "icon不存存在");
                            loadBitmapOrDownload(picUrl);
                            sleepOneSecond();
                            iconBitmap = loadBitmapFromCache(picUrl);
                            interstitialViewTmp = buildIconAdView(bean, "2", iconBitmap);
                        }
                        break;
                    }
                }

                addCloseButton("2");
                addCornerIcons(interstitialLayout);
                this.listener.onHlgReady();
                if (interstitialViewTmp != null) {
                    windowManager.addView(interstitialViewTmp, windowParams);
                }

            } else if (type.equals("3")) {
                Logger.debug(LOG_TAG, "show--SPLASH");
                // The old splash and its pending timeout are cleared before splashClicked is
                // reset, so a timeout from an earlier splash cannot dismiss the new one.
                dismissSplash();
                splashTimeoutHandler.removeMessages(MSG_SPLASH_TIMEOUT);//移除开屏消息
                splashClicked = false;//开屏默认没有被点击

                windowParams.gravity = Gravity.CENTER;
                windowParams.width = LayoutParams.MATCH_PARENT;
                // The splash covers the whole screen in both orientations.
                windowParams.height = LayoutParams.MATCH_PARENT;

                splashLayout = new RelativeLayout(context);

                AdInfo adInfo = bean.getAdData().getAdInfo();
                int adType = adInfo.getAdType();// 1.文字、2.大图、3.icon

                ViewGroup splashViewTmp = null;
                switch (adType) {
                    case 1: splashViewTmp = buildTextAdView(bean, "3"); break;
                    case 2: {
                        currentHlgType = "3";
                        Bitmap imageBitmap = loadBitmapOrDownload(adInfo.getImageUrl());
                        splashViewTmp = buildFullImageAdView(bean, "3", imageBitmap);
                        break;
                    }
                    case 3: {
                        Bitmap iconBitmap = null;//icon bitmap
                        String picUrl = adInfo.getIconUrl();
                        //1验证是否存在文件
                        iconBitmap = loadBitmapFromCache(picUrl);
                        if(iconBitmap != null){
                            Logger.debug(LOG_TAG, "icon已经存在");
                            splashViewTmp = buildIconAdView(bean, "3", iconBitmap);
                        }else{
                            Logger.debug(LOG_TAG, "icon不存存在");
                            loadBitmapOrDownload(picUrl);
                            sleepOneSecond();
                            iconBitmap = loadBitmapFromCache(picUrl);
                            splashViewTmp = buildIconAdView(bean, "3", iconBitmap);
                        }
                        break;
                    }
                }

                addCornerIcons(splashLayout);
                addCloseButton("3");
                this.listener.onHlgReady();
                if(splashViewTmp != null){
                    windowManager.addView(splashViewTmp, windowParams);
                }

                //启动开屏广告超时处理消息
                if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
                    splashTimeoutHandler.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, 4000L);
                } else {
                    splashTimeoutHandler.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, 5000L);
                }
            }

            /**
             * 监听广告显示回调
             */
            listener.onHlgPresent();
            // Reports are sent only for a non-null bean: a show notice built from the ad info,
            // then a show report carrying the request id, ad id and slot.
            if(bean != null){
                //上报展示
                MobsHttpApi.showWinNotice(context, bean.getAdData().getAdInfo());
                MobsHttpApi.reportShow(context, bean.getRequestId(), bean.getAdData().getAdId(), slot);
            }
        }
        }
    }

    /**
     * 添加两个角的logo
     * @param layout
     */
    private void addCornerIcons(RelativeLayout layout) {

        // Both logos are fetched through PushHelper.loadLogoBitmap; a null result skips that logo,
        // and the other one is still placed.
        Bitmap xzBitmap = PushHelper.loadLogoBitmap(FenberixMobConstants.URL_XZ, null);
        Bitmap ggBitmap = PushHelper.loadLogoBitmap(FenberixMobConstants.URL_GG, null);

        /***
         * 2.下载icon
         */
        if(xzBitmap != null){
            if(null == downloadIconView){
                downloadIconView = new ImageView(context);
            }
            // Both logos get this same id, which matches no case in onClick; they have no click
            // listener of their own.
            downloadIconView.setId(IMAGE_FAILED_ALIAS_ID);//标识
            downloadIconView.setImageBitmap(xzBitmap);
            // Compares by reference with the static roots to pick a size: 15 dp square for the
            // banner and 20 dp square for the others, each at the bottom-left with 3 dp margins; a
            // layout that matches none of the three gets no logo.
            if(layout == bannerLayout){
                downloadIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 15), ScreenUtils.dip2px(context, 15));
                downloadIconLayoutParams.setMargins(ScreenUtils.dip2px(context, 3), 0, 0, ScreenUtils.dip2px(context, 3));
                downloadIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//在下方对齐
                downloadIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//在左边对齐
                bannerLayout.addView(downloadIconView,downloadIconLayoutParams);

            }else if(layout == interstitialLayout){
                downloadIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 20), ScreenUtils.dip2px(context, 20));
                downloadIconLayoutParams.setMargins(ScreenUtils.dip2px(context, 3), 0, 0, ScreenUtils.dip2px(context, 3));
                downloadIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//在下方对齐
                downloadIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//在左边对齐
                interstitialLayout.addView(downloadIconView, downloadIconLayoutParams);

            }else if(layout == splashLayout){
                downloadIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 20), ScreenUtils.dip2px(context, 20));
                downloadIconLayoutParams.setMargins(ScreenUtils.dip2px(context, 3), 0, 0, ScreenUtils.dip2px(context, 3));
                downloadIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//在下方对齐
                downloadIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//在左边对齐
                splashLayout.addView(downloadIconView,downloadIconLayoutParams);
            }
        }

        /***
         * 1.添加右上角的广告图标
         */
        if(ggBitmap != null){
            if(adIconView == null){
                adIconView = new ImageView(context);
            }
            // The "ad" mark is 20x12 dp on the banner and 25x15 dp elsewhere, placed at the
            // top-right with 3 dp margins.
            adIconView.setId(IMAGE_FAILED_ALIAS_ID);//标识
            adIconView.setImageBitmap(ggBitmap);
            if(layout == bannerLayout){
                adIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 20), ScreenUtils.dip2px(context, 12));
                adIconLayoutParams.setMargins(0, ScreenUtils.dip2px(context, 3), ScreenUtils.dip2px(context, 3), 0);
                // For parent-alignment rules, RelativeLayout treats any non-zero second argument
                // as on, so the root id here only serves to switch the rule on.
                adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, BANNER_ROOT_ID);//在上方对齐
                adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, BANNER_ROOT_ID);//在右边对齐
                bannerLayout.addView(adIconView, adIconLayoutParams);

            }else if(layout == interstitialLayout){
                adIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 25), ScreenUtils.dip2px(context, 15));
                adIconLayoutParams.setMargins(0, ScreenUtils.dip2px(context, 3), ScreenUtils.dip2px(context, 3), 0);
                adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, INTERSTITIAL_ROOT_ID);//在上方对齐
                adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, INTERSTITIAL_ROOT_ID);//在右边对齐
                interstitialLayout.addView(adIconView, adIconLayoutParams);

            }else if(layout == splashLayout){
                adIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 25), ScreenUtils.dip2px(context, 15));
                adIconLayoutParams.setMargins(0, ScreenUtils.dip2px(context, 3), ScreenUtils.dip2px(context, 3), 0);
                adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, SPLASH_ROOT_ID);//在上方对齐
                adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, SPLASH_ROOT_ID);//在右边对齐
                splashLayout.addView(adIconView, adIconLayoutParams);
            }
        }

        //清空内存
        downloadIconView = null;
        adIconView = null;
        adIconLayoutParams = null;
        downloadIconLayoutParams = null;
    }

    //展示banner
    private void showBanner(AdResponse bean){
        // Runs the same steps as the banner branch of show, but without the lock, without first
        // calling dismissBanner, and without onHlgPresent or the show reports; of the listener
        // callbacks, only onHlgReady is called.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = LayoutParams.MATCH_PARENT;
        windowParams.height = getBannerHeight();

        if (null != bannerLayout && null != windowManager) {
            bannerLayout.removeAllViews();
        }
        bannerLayout = new RelativeLayout(context);

        AdInfo adInfo = bean.getAdData().getAdInfo();
        int adType = adInfo.getAdType();
        // 1.文字、2.大图、3.icon

        ViewGroup bannerViewTmp = null;
        switch (adType) {
            case 1: bannerViewTmp = buildTextAdView(bean, "1"); break;
            case 2: {
                currentHlgType = "1";
                Bitmap imageBitmap = loadBitmapOrDownload(adInfo.getImageUrl());//大图的bitmap
                bannerViewTmp = buildFullImageAdView(bean, "1", imageBitmap);
                break;
            }
            case 3:{
                Bitmap iconBitmap = null;//icon bitmap
                String picUrl = adInfo.getIconUrl();
                //1验证是否存在文件
                iconBitmap = loadBitmapFromCache(picUrl);
                if(iconBitmap != null){
                    Logger.debug(LOG_TAG, "icon已经存在");
                    bannerViewTmp = buildIconAdView(bean, "1", iconBitmap);
                }else{
                    Logger.debug(LOG_TAG, "icon不存存在");
                    loadBitmapOrDownload(picUrl);
                    sleepOneSecond();
                    iconBitmap = loadBitmapFromCache(picUrl);
                    bannerViewTmp = buildIconAdView(bean, "1", iconBitmap);
                }
                break;
            }
        }

        addCornerIcons(bannerLayout);
        addCloseButton("1");
        this.listener.onHlgReady();
        if(bannerViewTmp != null){
            windowManager.addView(bannerViewTmp, windowParams);
            bannerShowing = true;
        }
    }

    /**
     * 从本地缓存加载图片
     * @param url 图片的url地址
     * @return 本地已保存的图片
     */
    private Bitmap loadBitmapFromCache(String url){
        // Builds the cache path as pic_path, a separator and FileUtils.getFileName(url);
        // loadBitmapOrDownload uses the same mapping, so a downloaded file lands where this looks.
        // The result is null when no such file exists.
        Bitmap bitmap = null;
        //下载地址
        String filename = FenberixMobConstants.pic_path + File.separator + FileUtils.getFileName(url);
        //bitmap转换
        try {
            bitmap = BitmapFactory.decodeFile(filename);
        } catch (Exception e) {
            e.printStackTrace();
            // This failure callback uses listener without a null check, so it depends on show
            // having set the listener.
            listener.onHlgFailed("图片失败：BitmapFactory");
        }
        return bitmap;
    }

    /**
     * 加载大图，如果缓存中存在bitmap，否则进行下载
     * @param adImgUrl 图片的url地址
     * @return 本地已保存的图片
     */
    private Bitmap loadBitmapOrDownload(String adImgUrl){
        // Returns the cached bitmap when present; otherwise it starts a background download to the
        // same cache path and returns null at once.
        Bitmap bitmap = null;
        //下载地址
        String filename = FenberixMobConstants.pic_path + File.separator + FileUtils.getFileName(adImgUrl);
        //bitmap转换
        try {
            bitmap = BitmapFactory.decodeFile(filename);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onHlgFailed("图片失败：BitmapFactory");
        }
        //异步下载图片
        if(bitmap == null) {
            // An empty URL starts no download, so the caller simply receives null.
            if(!TextUtils.isEmpty(adImgUrl)){
                try {
                    Logger.debug(LOG_TAG, "开始图片image : " + adImgUrl);
                    // Passes this manager as the DownloadListener2, so completion arrives in
                    // onDownloadFinished with the local path.
                    new ImageDownloadTask("", adImgUrl, filename, this, 0, 0).start();// 开启下载的线程
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onHlgFailed("图片缓存失败");
                }
            }
        }
        return bitmap;
    }

    /**
     *
     *  绘制不同的icon
     */
    private void showSplash(AdResponse bean) {
        // Unlike the splash branch of show, this does not remove an existing splash, reset
        // splashClicked or schedule the timeout.
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = LayoutParams.MATCH_PARENT;
        windowParams.height = LayoutParams.MATCH_PARENT;

        splashLayout = new RelativeLayout(context);

        AdInfo adInfo = bean.getAdData().getAdInfo();
        int adType = adInfo.getAdType();// 1.文字、2.大图、3.icon

        ViewGroup splashViewTmp = null;
        switch (adType) {
            case 1: splashViewTmp = buildTextAdView(bean, "3"); break;
            case 2: {
                currentHlgType = "3";
                Bitmap imageBitmap = loadBitmapOrDownload(adInfo.getImageUrl());
                splashViewTmp = buildFullImageAdView(bean, "3", imageBitmap);
                break;
            }
            case 3: {
                Bitmap iconBitmap = null;//icon bitmap
                String picUrl = adInfo.getIconUrl();
                //1验证是否存在文件
                iconBitmap = loadBitmapFromCache(picUrl);
                if(iconBitmap != null){
                    Logger.debug(LOG_TAG, "icon已经存在");
                    splashViewTmp = buildIconAdView(bean, "3", iconBitmap);
                }else{
                    Logger.debug(LOG_TAG, "icon不存存在");
                    loadBitmapOrDownload(picUrl);
                    sleepOneSecond();
                    iconBitmap = loadBitmapFromCache(picUrl);
                    splashViewTmp = buildIconAdView(bean, "3", iconBitmap);
                }
                break;
            }
        }

        addCornerIcons(splashLayout);
        addCloseButton("3");
        listener.onHlgReady();
        if(splashViewTmp != null){
            windowManager.addView(splashViewTmp, windowParams);
        }
    }
    /**
     * 绘制不同的icon
     *
     * @param bean
     */
    private void showInterstitial(AdResponse bean) {
        // Same as the interstitial branch of show, minus dismissInterstitial, the lock,
        // onHlgPresent and reporting.
        interstitialLayout = new RelativeLayout(context);

        windowParams.gravity = Gravity.CENTER;
        windowParams.width = ScreenUtils.isPortrait(context) ?  LayoutParams.MATCH_PARENT : ScreenUtils.getScreenWidth(context);
        windowParams.height = computeInterstitialHeight("2");

        AdInfo adInfo = bean.getAdData().getAdInfo();
        int adType = adInfo.getAdType();
        // 1.文字、2.大图、3.icon

        ViewGroup interstitialViewTmp = null;
        switch (adType) {
            case 1: interstitialViewTmp = buildTextAdView(bean, "2"); break;
            case 2: {
                currentHlgType = "2";
                Bitmap imageBitmap = loadBitmapOrDownload(adInfo.getImageUrl());
                interstitialViewTmp = buildFullImageAdView(bean, "2", imageBitmap);break;
            }
            case 3: {
                Bitmap iconBitmap = null;//icon bitmap
                String picUrl = adInfo.getIconUrl();
                //1验证是否存在文件
                iconBitmap = loadBitmapFromCache(picUrl);
                if(iconBitmap != null){
                    Logger.debug(LOG_TAG, "icon已经存在");
                    interstitialViewTmp = buildIconAdView(bean, "2", iconBitmap);
                }else{
                    Logger.debug(LOG_TAG, "icon不存存在");
                    loadBitmapOrDownload(picUrl);
                    sleepOneSecond();
                    iconBitmap = loadBitmapFromCache(picUrl);
                    interstitialViewTmp = buildIconAdView(bean, "2", iconBitmap);
                }
                break;
            }
        }

        addCloseButton("2");
        addCornerIcons(interstitialLayout);
        listener.onHlgReady();
        if (interstitialViewTmp != null) {
            windowManager.addView(interstitialViewTmp, windowParams);
        }
    }

    private static void sleepOneSecond() {
        // 强制休眠1s,保证图片可以被加载
        try {
            // Blocks the calling thread for 1000 ms; show calls it under the class lock, so other
            // show calls wait for that time as well.
            Thread.sleep(1 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加关闭按钮
     *
     * @param type
     */
    private void addCloseButton(String type) {
        // Uses the platform close drawable on a transparent background, with this class as the
        // click listener. The id set by type lets onClick tell which window to remove, and the
        // root layout for that type must already exist; an unknown type creates the button but
        // adds it nowhere.
        ImageButton button = new ImageButton(context);
        button.setOnClickListener(this);
        button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        button.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (type.equals("2")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            button.setId(INTERSTITIAL_CLOSE_ID);
            interstitialLayout.addView(button, params);

        } else if (type.equals("3")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            button.setId(SPLASH_CLOSE_ID);
            splashLayout.addView(button, params);

        } else if (type.equals("1")) {
            // The banner button is a fixed 15 dp square at the bottom-right with 5 dp margins;
            // interstitial and splash buttons stay wrap-content at the top-right.
            params.width = ScreenUtils.dip2px(context, 15);
            params.height = ScreenUtils.dip2px(context, 15);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            //区别android:layout_alignBottom
            params.setMargins(0, 0, ScreenUtils.dip2px(context, 5), ScreenUtils.dip2px(context, 5));
            button.setId(BANNER_CLOSE_ID);
            bannerLayout.addView(button, params);
        }
    }


    /**
     * icon
     * @param bean
     * @return
     */
    private ViewGroup buildIconAdView(AdResponse bean, String type, Bitmap bitmap) {
        // The non-banner layout is a 120 dp top row holding a 100 dp icon and the bold title, with
        // the description below it and the details button at the bottom centre; the banner type
        // builds a separate compact row instead.
        AdInfo adInfo = bean.getAdData().getAdInfo();
        String adTitle = adInfo.getTitle();
        String adDescription = adInfo.getDescription();
        RelativeLayout adLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 0xfffffff0 is an opaque ARGB colour, so the ad fully covers what lies beneath it.
        adLayout.setBackgroundColor(0xfffffff0);//背景颜色
        adLayout.setOnClickListener(this);//设置点击事件
        /***
         * 设置广告内容
         */
        adLayout.setTag(bean);

        LinearLayout top = new LinearLayout(context);//上半区域
        top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 120)));
        top.setOrientation(LinearLayout.HORIZONTAL);
        // id 110 is the anchor for the description's BELOW rule; changing one without the other
        // breaks the layout.
        top.setId(110);
        adLayout.addView(top);

        /***
         * 上部区域
         */
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(ScreenUtils.dip2px(context, 100), LayoutParams.MATCH_PARENT);
        bannerIconView = new ImageView(context);
        bannerIconView.setPadding(ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 20), ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 20));
        bannerIconView.setId(103);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        bannerIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (bitmap != null) {
            bannerIconView.setImageBitmap(bitmap);
        } else {
            Logger.debug(LOG_TAG, "icon_id=null");
        }
        top.addView(bannerIconView, iconLayoutParams);

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 10));
        TextView title = new TextView(context);
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The dp value converted to pixels is passed as the text size, so the size grows with
        // screen density.
        title.setTextSize(ScreenUtils.dip2px(context, 8));
        title.setText(adTitle);
        title.setId(100);
        top.addView(title, titleLayoutParams);


        /***
         * 中部：描述信息
         */
        RelativeLayout.LayoutParams continentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places the description under the top row, using the row's id 110.
        continentLayoutParams.addRule(RelativeLayout.BELOW, 110);
        continentLayoutParams.setMargins(45, 45, 45, 45);
        TextView description = new TextView(context);
        description.setTextSize(ScreenUtils.dip2px(context, 6));
        description.setText(adDescription);
        description.setId(102);
        adLayout.addView(description, continentLayoutParams);

        /*********************************************************************
         * bottom
         ********************************************************************/
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParams.setMargins(45, 15, 45, ScreenUtils.dip2px(context, 15));
        Button clickButton = new Button(context);
        // With clicking turned off on the button, a tap on it falls through to adLayout's
        // listener, so the whole card opens the ad.
        clickButton.setClickable(false);
        //添加下载按钮
        clickButton.setText("关注详情");
        clickButton.setBackgroundColor(0xff00fa9a);
        adLayout.addView(clickButton, buttonLayoutParams);

        // The type string picks the root layout: its old children are removed, the card takes that
        // root's id, and the root is returned to show for addView.
        if (type.equals("2")) {
            interstitialLayout.removeAllViews();
            adLayout.setId(INTERSTITIAL_ROOT_ID);
            interstitialLayout.addView(adLayout, layoutParams);
            return interstitialLayout;

        } else if (type.equals("3")) {
            splashLayout.removeAllViews();
            adLayout.setId(SPLASH_ROOT_ID);
            splashLayout.addView(adLayout, layoutParams);
            return splashLayout;

        } else if (type.equals("1")) {
            //去掉改行代码会重新出现关闭按钮（申请的广告图标、广告标记是加载完图片后添加的）
            bannerLayout.removeAllViews();

            /***
             * layout
             */
            RelativeLayout bannerAdlayout = new RelativeLayout(context);
            // The banner row is getBannerHeight tall and aligned to the bottom of the banner
            // window.
            RelativeLayout.LayoutParams bannerAdlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getBannerHeight());
            bannerAdlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 紧邻父容器底部
            bannerAdlayout.setBackgroundColor(0xfffffff0);
            //标识父控件
            bannerAdlayout.setId(BANNER_ROOT_ID);
            // Root id, tag and listener are set on this row so that a banner tap reaches the
            // BANNER_ROOT_ID case in onClick with the ad attached.
            bannerAdlayout.setTag(bean);
            bannerAdlayout.setOnClickListener(this);// 设置点击事件

            //icon
            RelativeLayout.LayoutParams iconLayoutParams2 = new RelativeLayout.LayoutParams(getBannerHeight(), getBannerHeight());
            iconLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ImageView icon2 = new ImageView(context);
            icon2.setId(103);
            if (bitmap != null) {
                icon2.setImageBitmap(bitmap);
            }
            bannerAdlayout.addView(icon2,iconLayoutParams2);

            //1.title
            RelativeLayout.LayoutParams bannerTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            //居于icon右方
            bannerTitleLayoutParams.addRule(RelativeLayout.RIGHT_OF, 103);
            //setMargins(int left, int top, int right, int bottom)设置到
            bannerTitleLayoutParams.setMargins(20, ScreenUtils.dip2px(context, 10), 20, ScreenUtils.dip2px(context, 5));
            TextView bannerLabel = new TextView(context);
            bannerLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The title size comes from BannerView.computeTextSize; the description below uses
            // that value minus 2 so it stays smaller than the title.
            bannerLabel.setTextSize(ScreenUtils.dip2px(context, BannerView.computeTextSize(context)));//设置字体大小
            bannerLabel.setSingleLine();//设置成一行
            bannerLabel.setText(adTitle);
            bannerLabel.setId(100);
            bannerAdlayout.addView(bannerLabel, bannerTitleLayoutParams);

            //2.description
            RelativeLayout.LayoutParams bannerDescriptionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            //位于标题下方
            bannerDescriptionLayoutParams.addRule(RelativeLayout.BELOW, 100);
            //居于icon右方
            bannerDescriptionLayoutParams.addRule(RelativeLayout.RIGHT_OF, 103);
            //setMargins(int left, int top, int right, int bottom)设置到
            bannerDescriptionLayoutParams.setMargins(15, ScreenUtils.dip2px(context, 5), 15, ScreenUtils.dip2px(context, 5));
            TextView bannerDescription = new TextView(context);
            bannerDescription.setTextSize(ScreenUtils.dip2px(context, BannerView.computeTextSize(context) - 2));
            bannerDescription.setText(adDescription);
            bannerDescription.setSingleLine();
            //标识控件的ID
            bannerDescription.setId(102);

            bannerAdlayout.addView(bannerDescription, bannerDescriptionLayoutParams);
            //将广告添加到广告的rootView
            bannerLayout.addView(bannerAdlayout, layoutParams);

            return bannerLayout;
        }

        // Reached only for an unknown type; show then adds nothing to the window.
        return null;
    }
    //全屏图片
    private ViewGroup buildFullImageAdView(AdResponse bean, String type, Bitmap bitmap) {
        // A new view is made on every call and stored in fullImageView, which makes it the target
        // of later download completions; FIT_XY stretches the bitmap to the window size.
        fullImageView = new ImageView(context);
        fullImageView.setOnClickListener(this);
        fullImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The tag carries the ad so a tap on the image can be reported and handled by onClick.
        fullImageView.setTag(bean);  // 给ImageView添加TAG
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (bitmap != null) {
            fullImageView.setImageBitmap(bitmap);
        }

        // The image becomes the root of the chosen type's layout, so tapping anywhere on it hits
        // the root-id case in onClick.
        if (type.equals("2")) {
            interstitialLayout.removeAllViews();
            fullImageView.setId(INTERSTITIAL_ROOT_ID);
            interstitialLayout.addView(fullImageView, layoutParams);
            return interstitialLayout;

        } else if (type.equals("3")) {
            splashLayout.removeAllViews();
            fullImageView.setId(SPLASH_ROOT_ID);
            splashLayout.addView(fullImageView, layoutParams);
            return splashLayout;

        } else if (type.equals("1")) {
            bannerLayout.removeAllViews();
            fullImageView.setId(BANNER_ROOT_ID);
            bannerLayout.addView(fullImageView, layoutParams);
            return bannerLayout;
        }
        return null;
    }

    /**
     * 添加文字广告
     *
     * @param bean
     * @return
     */
    private ViewGroup buildTextAdView(AdResponse bean, String type) {
        // Builds a title, a description below it (BELOW id 100) and a details button; margins and
        // text sizes are set per type in the branches below, since the params objects are shared
        // until the views are laid out.
        AdInfo adInfo = bean.getAdData().getAdInfo();
        String adDescription = adInfo.getDescription();
        String adTitle = adInfo.getTitle();

        RelativeLayout adLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        adLayout.setBackgroundColor(0xfffffff0);//背景颜色
        adLayout.setOnClickListener(this);//设置点击事件
        /***
         * 添加广告内容
         */
        adLayout.setTag(bean);

        /*********************************************************************
         * top
         ********************************************************************/
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView title = new TextView(context);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextColor(Color.BLACK);
        title.setText(adTitle);
        title.setId(100);
        adLayout.addView(title,titleLayoutParams);

        /***
         * 中
         */
        RelativeLayout.LayoutParams continentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        continentLayoutParams.addRule(RelativeLayout.BELOW, 100);
        TextView description = new TextView(context);
        description.setTextColor(Color.BLACK);
        description.setText(adDescription);
        description.setId(102);
        adLayout.addView(description,continentLayoutParams);


        /*********************************************************************
         * bottom
         ********************************************************************/
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParams.setMargins(45, 15, 45, ScreenUtils.dip2px(context, 15));
        Button clickButton = new Button(context);
        // As in the icon layout, the button passes taps to adLayout; only the interstitial and
        // splash branches add it.
        clickButton.setClickable(false);
        //添加下载按钮
        clickButton.setText("关注详情");
        clickButton.setBackgroundColor(0xff00fa9a);

        if (type.equals("2")) {
            interstitialLayout.removeAllViews();
            adLayout.setId(INTERSTITIAL_ROOT_ID);
            /**
             * 设置每个控件尺寸
             */
            titleLayoutParams.setMargins(45, ScreenUtils.dip2px(context, 20), 45, ScreenUtils.dip2px(context, 20));
            title.setTextSize(ScreenUtils.dip2px(context, 8));

            continentLayoutParams.setMargins(45, 15, 45,15);
            description.setTextSize(ScreenUtils.dip2px(context, 6));

            adLayout.addView(clickButton, buttonLayoutParams);
            interstitialLayout.addView(adLayout, layoutParams);
            return interstitialLayout;

        } else if (type.equals("3")) {
            splashLayout.removeAllViews();
            adLayout.setId(SPLASH_ROOT_ID);
            /**
             * 设置每个控件尺寸
             */
            titleLayoutParams.setMargins(45, ScreenUtils.dip2px(context, 20), 45, ScreenUtils.dip2px(context, 20));
            title.setTextSize(ScreenUtils.dip2px(context, 8));
            continentLayoutParams.setMargins(45, 15, 45,15);
            description.setTextSize(ScreenUtils.dip2px(context, 6));

            adLayout.addView(clickButton, buttonLayoutParams);
            splashLayout.addView(adLayout, layoutParams);
            return splashLayout;

        } else if (type.equals("1")) {
            bannerLayout.removeAllViews();
            adLayout.setId(BANNER_ROOT_ID);
            /**
             * 设置每个控件尺寸
             */
            //1.title
            //setMargins(int left, int top, int right, int bottom)设置到
            titleLayoutParams.setMargins(20, ScreenUtils.dip2px(context, 10), 20, ScreenUtils.dip2px(context, 5));
            title.setTextSize(ScreenUtils.dip2px(context, BannerView.computeTextSize(context)));//设置字体大小
            title.setSingleLine();//设置成一行

            //2.description
            //setMargins(int left, int top, int right, int bottom)设置到
            continentLayoutParams.setMargins(20, ScreenUtils.dip2px(context, 5), 20, ScreenUtils.dip2px(context, 5));
            // Single-line text keeps the banner's title and description from wrapping beyond its
            // fixed height.
            description.setSingleLine();
            description.setTextSize(ScreenUtils.dip2px(context, BannerView.computeTextSize(context) - 2));

            bannerLayout.addView(adLayout, layoutParams);

            return bannerLayout;
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // Close buttons carry no tag, so bean is null for them; only root views have an AdResponse
        // tag.
        AdResponse bean = (AdResponse) v.getTag();
        if(bean == null){
            Logger.debug(LOG_TAG, "bean==null");
        }
        // onHlgDismissed is called for every click before the id switch, on both content and close
        // buttons.
        if (listener != null) {
            listener.onHlgDismissed();
        }
        switch (v.getId()) {
            case INTERSTITIAL_ROOT_ID:
                dismissInterstitial();
                handleAdClick(bean);
                break;
            case INTERSTITIAL_CLOSE_ID:
                dismissInterstitial();
                break;
            case BANNER_ROOT_ID:
                dismissBanner();
                handleAdClick(bean);
                break;
            case BANNER_CLOSE_ID:
                dismissBanner();
                break;
            case SPLASH_ROOT_ID:
                /** 如果点击了开屏的其他页面
                 * 将splashClicked=true标识开屏被点击了
                 */
                splashClicked = true;
                dismissSplash();
                handleAdClick(bean);
                break;
            case SPLASH_CLOSE_ID:
                // Removing the pending timeout keeps it from firing after the splash is already
                // gone.
                splashTimeoutHandler.removeMessages(MSG_SPLASH_TIMEOUT);
                dismissSplash();
                break;
        }
    }

    /**
     * 处理广告点击
     *
     * @param bean
     */
    private void handleAdClick(AdResponse bean) {
        // onHlgClick is called before the null checks, so it runs even when the context or bean is
        // missing.
        if (listener != null) {
            listener.onHlgClick();
        }

        if(context == null) return;
        if(bean != null){
            // The click is reported with the request id, ad id and slot before the click action
            // runs.
            MobsHttpApi.reportClick(context, bean.getRequestId(), bean.getAdData().getAdId(), adSlot);

            AdData adData = bean.getAdData();
            AdInfo adInfo = adData.getAdInfo();
            int clickType = adInfo.getActionType();
            // Action type 1 opens adInfo.getUrl() as a web page; action type 2 treats the same URL
            // as an APK download; other values only send the report.
            if(clickType == 1){
                //跳转到网页
                String jumpUrl = adInfo.getUrl();
                if(!TextUtils.isEmpty(jumpUrl)){
                    ActivityUtils.startUrlView(context, jumpUrl);
                }
            }else if(clickType == 2){
                String appIdStr = adInfo.getAppId();//应用ID
                // An empty or non-numeric app id stays 0; for example, "123" gives 123 and "abc"
                // gives 0.
                int appId = 0;
                if(!TextUtils.isEmpty(appIdStr)){
                    try {
                        appId = Integer.parseInt(appIdStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //下载
                String appName = adInfo.getTitle();
                String packageName = adInfo.getPackageName();
                // A missing package name becomes "" so DownloadUtil always receives a non-null
                // string.
                if(TextUtils.isEmpty(packageName))packageName = "";
                String apkUrl = adInfo.getUrl();
                if(!TextUtils.isEmpty(apkUrl)){
                    if(clickEnabled){
                        // With clickEnabled false, nothing is downloaded and no download report is
                        // sent; the slot is passed to DownloadUtil as a string.
                        MobsHttpApi.reportDownload(context, bean.getRequestId(), adData.getAdId(), adSlot);
                        //启动下载进度条
                        new DownloadUtil(apkUrl, appName, packageName, appId, context, adSlot + "", bean.getRequestId(), adData.getAdId()).start();
                    }
                }

            }
        }else{
            Logger.debug(LOG_TAG, "view.gettag=null");
        }
    }

    /**
     * 计算Banner广告高度
     *
     * @return
     */
    private int getBannerHeight() {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        // One ninth of the width in portrait and of the height in landscape; a 1080x1920 portrait
        // screen gives 120 px.
        return ScreenUtils.isPortrait(context) ? screenWidth / 9 : screenHeight / 9;

    }

    /**
     * 计算插屏广告高度
     *
     * @param type
     * @return
     */
    private int computeInterstitialHeight(String type) {
        // The condition holds exactly when type is "2"; any other type returns 0.
        int height = 0;

        if (ScreenUtils.isPortrait(context)) {
            if (!type.equals("1") && type.equals("2")) {
                height = ScreenUtils.getScreenWidth(context) / 2;
            }
        } else {
            if (!type.equals("1") && type.equals("2")) {
                // Landscape takes three quarters of the screen width: a width of 1920 gives 1440
                // px, while portrait gives half the width, so 1080 gives 540 px.
                height = ScreenUtils.getScreenWidth(context) * 3 / 4;
            }
        }
        Logger.info(LOG_TAG, "高度：" + height);
        return height;
    }

    /**
     * Static so that dismissAll and the static callers need no instance; it removes the window
     * with removeView and sets the field to null, so a second call does nothing.
     */
    private static void dismissInterstitial() {
        if (windowManager != null && interstitialLayout != null) {
            interstitialLayout.removeAllViews();
            windowManager.removeView(interstitialLayout);
            interstitialLayout = null;
        }
    }

    private static void dismissBanner() {
        if (windowManager != null) {
            if(bannerLayout != null){
                // The check uses bannerShowing, not only the null test, because bannerLayout can
                // exist without ever having been added as a window.
                if(bannerShowing){
                    Logger.debug(LOG_TAG, "banner销毁");
                    bannerLayout.removeAllViews();
                    // removeViewImmediate removes the window synchronously before the field is set
                    // to null.
                    windowManager.removeViewImmediate(bannerLayout);//释放内存
                    bannerLayout = null;
                    bannerShowing = false;
                }else{
                    Logger.debug(LOG_TAG, "bannerView未被添加;");
                }
            }else{
                Logger.debug(LOG_TAG, "mBannerRootView=null");
            }
        }else{
            Logger.debug(LOG_TAG, "mWindowManager=null");
        }
    }

    /**
     * Public and static, so splash teardown is also available to code outside this class; after
     * the first call the null field makes later calls do nothing.
     */
    public static void dismissSplash() {
        if (windowManager != null && splashLayout != null) {
            splashLayout.removeAllViews();
            windowManager.removeViewImmediate(splashLayout);//释放内存
            splashLayout = null;
        }
    }

    /**
     * 统一销毁
     */
    public static void dismissAll() {
        // Removes all three windows, each guarded by its own null checks.
        dismissBanner();
        dismissInterstitial();
        dismissSplash();
        // Forces the flag to false even when dismissBanner skipped the removal.
        bannerShowing = false;
    }

    /**
     * Nothing needs to happen when an image download starts; only completion matters here.
     */
    @Override
    public final void onDownloadStart() {
    }

    /**
     * 异步加载图片下载完成或者失败回调的接口
     * @param state 1成功，-1失败
     * @param tag
     * @param path 图片的本地路径
     * @param type
     */
    @Override
    public void onDownloadFinished(int state, String tag, String path, int type) {
        // State 1 means success and -1 means failure; both post the local path to imageHandler, so
        // that all view changes happen on the handler's looper; any other state is ignored.
        Message msg;
        switch (state) {
            /**
             * 图片下载完毕
             */
            case 1:
                Logger.debug(LOG_TAG, "图片下载成功：" + path);
                //更新UI处理
                msg = imageHandler.obtainMessage(MSG_IMAGE_LOADED);
                msg.obj = path;
                msg.sendToTarget();
                break;
            /**
             * 图片下载失败
             */
            case -1:
                Logger.debug(LOG_TAG, "图片下载失败："+path);
                //删除失败文件
                FileUtils.deleteFile(path);
                msg = imageHandler.obtainMessage(MSG_IMAGE_FAILED);
                msg.obj = path;
                msg.sendToTarget();
                break;
            default:
                break;
        }
    }
}
