/*
 * Builds and shows a bottom banner ad from a server response, in one of three layouts: text only,
 * full image, or icon with title and subtitle. bind reads the response and, when the needed image
 * is not yet cached as a file, starts a download and returns early. The download callback posts a
 * message to a Handler, which decodes the file, lays out the banner and then fires the present
 * callback and show reports, the same steps bind runs when the image is already on disk. Every
 * layout has a clickable body with id 98 and a close button. onClick tears the banner down and,
 * for the body, reports the click and then opens a web dialog or starts an app download depending
 * on the action type.
 */
package com.fenberix.hlg.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberix.hlg.BannerAd;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.dialog.WebLoadingDialog;
import com.fenberix.hlg.download.DownloadListener2;
import com.fenberix.hlg.download.ImageDownloadTask;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.api.PushHelper;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.protocols.bd.AdData;
import com.fenberix.hlg.protocols.bd.AdInfo;
import com.fenberix.hlg.utils.ActivityUtils;
import com.fenberix.hlg.utils.DownloadUtil;
import com.fenberix.hlg.utils.FileUtils;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.PrefUtils;
import com.fenberix.hlg.utils.ScreenUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * @Description: banner广告视图
 */
public class BannerView extends RelativeLayout implements View.OnClickListener, DownloadListener2
{
    private static final String TAG = BannerView.class.getSimpleName();

    /**
     * Context passed to the public constructor; used for reports, dialogs, toasts and the
     * orientation check, while layout code mostly calls getContext().
     */
    private Context context;

    private MobShowListener showListener;

    /*是否自动下载*/
    private boolean autoDownload = false;

    /*广告图标URL地址*/
    private String iconUrl;

    /*广告请求返回响应*/
    private AdResponse adResponse;

    /*广告数据业务实体*/
    private AdData adData;

    /*广告实体*/
    private AdInfo adContent;

    /*广告大图URL地址*/
    private String imageUrl;

    /*广告描述*/
    private String subtitle;

    /*外链url地址*/
    private String clickUrl;

    /*点击广告后的操作方式*/
    private int actionType;

    /**
     * Filled from the ad content's app id string only when a download is started; if parsing fails
     * it keeps its previous value, which is 0 before any successful parse.
     */
    private int appId;

    /*广告位置*/
    private int position;

    private static int bannerType;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_IMAGE_TEXT = 3;

    /*广告可随时关闭标识id*/
    private static final int CLOSE_BUTTON_ID =10000;

    private RelativeLayout bannerLayout;

    private BannerAd closeListener;
    /**
     * Static, so every BannerView instance shares it and each computeBannerHeight call overwrites
     * it.
     */
    private static int bannerHeight;

    /** 网页弹出对话框 */
    private static WebLoadingDialog currentDialog;

    // 构造函数
    @SuppressLint("HandlerLeak")
    public BannerView(Context context, MobShowListener showListener, boolean autoDownload, BannerAd closeListener)
    {
        // The constructor only stores collaborators; nothing is laid out until bind is called with
        // a response.
        super(context);
        // showListener receives present, failed, dismissed and click callbacks; closeListener only
        // has cancelPendingRefresh called on it, from onClick.
        this.context = context;
        this.showListener = showListener;
        this.autoDownload = autoDownload;
        this.closeListener = closeListener;
        
        RelativeLayout.LayoutParams bottomMarginParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomMarginParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Only the four-argument constructor is public, so callers must supply the listeners that bind
     * and onClick dereference.
     */
    private BannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @Title: createBottomParams
     * @Description: 底部对齐的参数
     */
    private static void createBottomParams()
    {
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * @Title: addCloseButton
     * @Description: 创建广告随时关闭按钮
     */
    private void addCloseButton(ViewGroup parentView)
    {
        // The button gets this view as its click handler, so tapping it runs onClick with
        // CLOSE_BUTTON_ID, whose first step removes the whole banner.
        ImageButton closeButton = new ImageButton(context);
        closeButton.setOnClickListener(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Fixed 15dp square in the bottom-right corner with a 5dp inset; it is added after the
        // logos, so as a later child of the RelativeLayout it is drawn above them.
        closeParam.width = ScreenUtils.dip2px(context, 15.0F);
        closeParam.height = ScreenUtils.dip2px(context, 15.0F);
        closeParam.setMargins(0, 0, ScreenUtils.dip2px(context, 5.0F), ScreenUtils.dip2px(context, 5.0F));
        closeButton.setId(CLOSE_BUTTON_ID);
        parentView.addView(closeButton, closeParam);
    }

    /**
     * Entry point for showing an ad; position is stored first because onClick and the Handler
     * report clicks, downloads and shows with it later.
     */
    public final void bind(AdResponse response, int curPosition)
    {
        this.position = curPosition;
        // A result code of 0 means success; any other code goes straight to onHlgFailed with the
        // response's error message and nothing is laid out.
        if (response.getResultCode() == 0)
        {
            adResponse = response;
            adData = response.getAdData();
            adContent = adData.getAdInfo();
            iconUrl = adContent.getIconUrl();
            imageUrl = adContent.getImageUrl();
            subtitle = adContent.getDescription();
            try
            {
                // The decoded URL is what the web dialog opens on click; if decoding throws,
                // clickUrl keeps whatever value it had before, null on a first bind.
                clickUrl = URLDecoder.decode(adContent.getUrl(), "utf-8");
            }
            catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
            }
            actionType = adContent.getActionType();
            // The ad type picks the layout: 1 is text, 2 is full image, 3 is icon plus text; any
            // other value lays out nothing but still reaches the present callback and reports
            // below.
            switch (adContent.getAdType())
            {
            case TYPE_TEXT:
                String title = adContent.getTitle();
                showTextBanner(title, subtitle);
                break;
            case TYPE_IMAGE:
                // Images are cached under pic_path using the file name taken from the URL, so the
                // same URL always maps to the same local file and a second bind can reuse it.
                String imagePath = FenberixMobConstants.pic_path + File.separator + FileUtils.getFileName(imageUrl);
                Bitmap image = null;
                try
                {
                    image = BitmapFactory.decodeFile(imagePath);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    showListener.onHlgFailed("广告加载失败：BitmapFactory");
                }
                // A download is started only when decoding gave nothing, the URL is non-empty and
                // retryCount is below 3; retryCount rises here and falls in onDownloadFinished, so
                // it counts downloads that have started but not finished.
                if (null == image && imageUrl != null && imageUrl.length() > 0 && retryCount < 3)
                {
                    try
                    {
                        retryCount ++;
                        Logger.log(TAG, "开始图片image : " + imageUrl);
                        // The tag "1" comes back to onDownloadFinished and is parsed into
                        // msg.arg1, which tells the Handler to use the full-image layout.
                        ImageDownloadTask downloadTask = new ImageDownloadTask("1", imageUrl, imagePath, this, 0, TYPE_IMAGE);
                        // Returning here skips onHlgPresent and the show reports; the Handler
                        // sends them after the downloaded file is shown, so each is sent once per
                        // displayed banner.
                        downloadTask.start();
                        // 下载完成展示后再回调与上报
                        return;
                    }
                    catch (Exception e)
                    {
                        showListener.onHlgFailed("广告加载失败：BitmapFactory");
                        e.printStackTrace();
                    }
                }
                if (image != null)
                {
                    showImageBanner(image);
                }
                break;
            case TYPE_IMAGE_TEXT:
                // The image-text layout caches and shows the icon URL, not the large image URL
                // used by type 2.
                String url = iconUrl;
                
                String path = FenberixMobConstants.pic_path + File.separator + FileUtils.getFileName(url);
                Bitmap bitmap = null;
                try
                {
                    bitmap = BitmapFactory.decodeFile(path);
                }
                catch (Exception e)
                {
                    showListener.onHlgFailed("广告加载失败：BitmapFactory");
                    e.printStackTrace();
                }
                // 图片不存在,下载
                if (bitmap == null)
                {
                    if (url != null && url.length() > 0 && retryCount < 3)
                    {
                        try
                        {
                            retryCount ++;
                            Logger.log(TAG, "开始图片image : " + url);
                            // The tag "2" makes the Handler take its non-1 branch and build the
                            // image-text layout.
                            new ImageDownloadTask("2", url, path, this, 0, TYPE_IMAGE_TEXT).start();
                            // 下载完成展示后再回调与上报
                            return;
                        }
                        catch (Exception e)
                        {
                            showListener.onHlgFailed("图片缓存失败");
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap != null)
                    showImageTextBanner(bitmap, adContent.getTitle(), this.subtitle);
                break;
            default:
                break;
            }
            // Reached when a banner was laid out synchronously, or when no download was started
            // for a missing image.
            showListener.onHlgPresent();
            if (response != null)
            {
                MobsHttpApi.showWinNotice(context, adContent);
                // The show report identifies the impression by request id, ad id and the slot
                // position given to this bind call.
                MobsHttpApi.reportShow(context, response.getRequestId(), adData.getAdId(), curPosition);
            }
        }
        else
        {
            showListener.onHlgFailed(response.getErrorMsg());
        }
    }

    /**
     * Uses the shorter screen side divided by nine: in portrait a 1080-pixel width gives 1080 / 9
     * = 120 pixels; in landscape the height is divided instead.
     */
    private int computeBannerHeight()
    {
        Context context = getContext();
        int height = ScreenUtils.getScreenHeight(context);
        int width = ScreenUtils.getScreenWidth(context);

        boolean hor = ScreenUtils.isLandscape(this.context);
        if (hor)
            bannerHeight = height / 9;
        else
            bannerHeight = width / 9;
        Logger.log(TAG, "屏高：" + height + " 屏宽：" + width + " banner高度：" + bannerHeight);
        return bannerHeight;
    }

    /**
     * @Title: computeTextSize
     * @Description: 根据屏幕分辨率计算字号
     */
    public static int computeTextSize(Context context)
    {
        // Only exact matches change the default: a portrait width of 1440 gives 5, 1080 gives 6,
        // while a width such as 1200 keeps 8; landscape applies the same table to the height.
        int textSize = 8; // 默认字号

        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        if (ScreenUtils.isLandscape(context))
        {
            if (height == 320 || height == 480 || height == 720)
                textSize = 8;
            else if (height == 1080)
                textSize = 6;
            else if (height == 1440)
                textSize = 5;
        }
        else
        {
            if (width == 320 || width == 480 || width == 720)
                textSize = 8;
            else if (width == 1080)
                textSize = 6;
            else if (width == 1440)
                textSize = 5;
        }
        Logger.log(TAG, "textSize:" + textSize);
        return textSize;
    }

    /**
     * @Title: showTextBanner
     * @Description: 显示文字广告
     * @param title
     * @param subtitle
     */
    private void showTextBanner(String title, String subtitle)
    {
        // Clears any earlier banner so repeated bind calls replace the content rather than
        // stacking layouts.
        removeAllViews();
        
        bannerLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bannerLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeBannerHeight());
        bannerLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        // The whole layout gets id 98 and this view as its click handler, so a tap anywhere
        // outside the close button runs the click branch in onClick.
        bannerLayout.setBackgroundColor(0xFFFFFFF0);
        bannerLayout.setId(98);
        bannerLayout.setOnClickListener(this);

        LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParam.setMargins(20, ScreenUtils.dip2px(getContext(), 10.0F), 20, ScreenUtils.dip2px(getContext(), 5.0F));
        TextView titleTextView = new TextView(getContext());
        titleTextView.setSingleLine();

        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The returned size is passed through dip2px before setTextSize; the subtitle uses the
        // same value minus 2, so a 1080-wide portrait screen gives 6 for the title and 4 for the
        // subtitle before conversion.
        titleTextView.setTextSize(ScreenUtils.dip2px(getContext(), computeTextSize(context)));

        titleTextView.setText(title);
        // Id 100 is the anchor the subtitle's BELOW rule refers to; changing one requires changing
        // the other.
        titleTextView.setId(100);
        bannerLayout.addView(titleTextView, titleParam);

        LayoutParams subtitleParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleParam.addRule(RelativeLayout.BELOW, 100);
        subtitleParam.setMargins(20, ScreenUtils.dip2px(getContext(), 5.0F), 20, ScreenUtils.dip2px(getContext(), 5.0F));
        TextView subtitleTextView = new TextView(getContext());
        subtitleTextView.setTextSize(ScreenUtils.dip2px(getContext(), computeTextSize(context) - 2));
        subtitleTextView.setText(subtitle);
        subtitleTextView.setSingleLine();
        subtitleTextView.setId(102);
        bannerLayout.addView(subtitleTextView, subtitleParam);
        PushHelper.showLogos(context, bannerLayout, true);
        addCloseButton(bannerLayout);
        addView(bannerLayout, bannerLayoutParam);
        // Each layout method writes true under this key after the banner is added.
        PrefUtils.putBoolean(getContext(), "banner_handler_isover", true);
    }

    /**
     * @Title: showImageBanner
     * @Description: 显示图片广告
     * @param image
     */
    public final void showImageBanner(Bitmap image)
    {
        removeAllViews();
        
        bannerLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bannerLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeBannerHeight());
        // This second params object is built with ALIGN_PARENT_BOTTOM and applies to the image
        // inside bannerLayout; bannerLayoutParam places bannerLayout itself.
        LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeBannerHeight());
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ImageView bannerImageView = new ImageView(getContext());
        // Here the image view, not the container, carries id 98 and the click handler, so the
        // image is the click target for onClick.
        bannerImageView.setId(98);
        bannerImageView.setOnClickListener(this);
        bannerImageView.setImageBitmap(image);
        // FIT_XY stretches the bitmap to full width and banner height without keeping its aspect
        // ratio.
        bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bannerLayout.addView(bannerImageView, layoutParam);
        PushHelper.showLogos(context, bannerLayout, true);
        addCloseButton(bannerLayout);
        addView(bannerLayout, bannerLayoutParam);
        PrefUtils.putBoolean(getContext(), "banner_handler_isover", true);
    }

    /**
     * @Title: showImageTextBanner
     * @Description: 显示图文广告
     * @param image
     * @param title
     * @param subtitle
     */
    public final void showImageTextBanner(Bitmap image, String title, String subtitle)
    {
        removeAllViews();
        
        bannerLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bannerLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeBannerHeight());
        bannerLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        bannerLayout.setBackgroundColor(0xFFFFFFF0);
        bannerLayout.setId(98);
        bannerLayout.setOnClickListener(this);

        // The icon is a square of banner height on each side, aligned left; id 103 lets the title
        // and subtitle sit to its right.
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(computeBannerHeight(), computeBannerHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageView imageView = new ImageView(getContext());
        imageView.setId(103);
        imageView.setImageBitmap(image);
        bannerLayout.addView(imageView, layoutParams);

        LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        titleParams.addRule(RelativeLayout.RIGHT_OF, 103);
        titleParams.setMargins(20, ScreenUtils.dip2px(getContext(), 10.0F), 20, ScreenUtils.dip2px(getContext(), 5.0F));
        TextView titleTextView = new TextView(getContext());

        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextSize(ScreenUtils.dip2px(getContext(), computeTextSize(context)));
        titleTextView.setSingleLine();
        titleTextView.setText(title);
        titleTextView.setId(100);
        bannerLayout.addView(titleTextView, titleParams);

        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.addRule(RelativeLayout.BELOW, 100);
        // The subtitle needs both rules: below the title (100) and right of the icon (103),
        // otherwise it would overlap the icon.
        subtitleParams.addRule(RelativeLayout.RIGHT_OF, 103);
        subtitleParams.setMargins(15, ScreenUtils.dip2px(getContext(), 5.0F), 15, ScreenUtils.dip2px(getContext(), 5.0F));
        TextView subtitleTextView = new TextView(getContext());
        subtitleTextView.setTextSize(ScreenUtils.dip2px(getContext(), computeTextSize(context) - 2));
        subtitleTextView.setText(subtitle);
        subtitleTextView.setSingleLine();
        subtitleTextView.setId(102);
        bannerLayout.addView(subtitleTextView, subtitleParams);
        PushHelper.showLogos(context, bannerLayout, true);
        addCloseButton(bannerLayout);
        addView(bannerLayout, bannerLayoutParam);
        PrefUtils.putBoolean(getContext(), "banner_handler_isover", true);
    }

    @Override
    public void onClick(View view)
    {
        // Every click, including the close button, first removes the banner, cancels the pending
        // refresh and reports dismissal, before the id decides what else to do.
        removeAllViews();
        if (closeListener != null)
            closeListener.cancelPendingRefresh();
        // 广告展现消失
        if (showListener != null)
        {
            // onHlgDismissed is sent before onHlgClick, so listeners see the banner dismissed
            // first and then the click.
            showListener.onHlgDismissed();
        }
        switch (view.getId())
        {
        case 98:
            if (showListener != null)
                showListener.onHlgClick();
            if (adResponse != null)
            {
                // The click report is sent before the action runs, whichever action type the ad
                // has.
                MobsHttpApi.reportClick(context, adResponse.getRequestId(), adData.getAdId(), position);
            }
            switch (actionType)
            {
            // 跳转网站
            case 1:
                // 点击广告,弹出网页对话框
                Activity topActivity = ActivityUtils.getCurrentActivity();
                if (topActivity != null)
                {
                    // Storing the dialog statically lets dismissDialog release it later without a
                    // reference to this view.
                    currentDialog = new WebLoadingDialog(topActivity, clickUrl, showListener);
                    currentDialog.show();
                }
                break;
            // 下载
            case 2:
                if (autoDownload)
                {
                    try
                    {
                        // Parsed again on each download so appId matches the ad currently bound.
                        appId = Integer.parseInt(adContent.getAppId());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    String downloadFileName = adContent.getTitle();
                    String packageName = adContent.getPackageName();
                    // The download uses the raw ad URL, not the decoded clickUrl used by the web
                    // dialog.
                    String url = adContent.getUrl();
                    
                    if (adResponse != null)
                    {
                        MobsHttpApi.reportDownload(context, adResponse.getRequestId(), adData.getAdId(), position);
                    }
                    // The position is passed as a string, e.g. position 2 becomes "2"; request id
                    // and ad id let the download path report against the same impression.
                    new DownloadUtil(url, downloadFileName, packageName, appId, context, position + "", adResponse.getRequestId(), adData.getAdId()).start();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // Without autoDownload, the same parse, report and download steps run only
                    // after the user confirms; Cancel just closes the dialog.
                    builder.setTitle("下载").setMessage("确认下载" + adContent.getTitle()).setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                appId = Integer.parseInt(adContent.getAppId());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            String downloadFileName = adContent.getTitle();
                            String packageName = adContent.getPackageName();
                            String url = adContent.getUrl();
                            
                            if (adResponse != null)
                            {
                                MobsHttpApi.reportDownload(context, adResponse.getRequestId(), adData.getAdId(), position);
                            }
                            new DownloadUtil(url, downloadFileName, packageName, appId, context, position + "", adResponse.getRequestId(), adData.getAdId()).start();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
                break;
            default:
                break;
            }
            break;
        case 99:
            Toast.makeText(getContext(), "click close", Toast.LENGTH_SHORT).show();
            break;
        case CLOSE_BUTTON_ID:
            Logger.log(TAG, "click close");
            break;
        default:
            break;
        }
    }

    private int retryCount = 0;

    @Override
    public final void onDownloadFinished(int status, String tag, String path, int type)
    {
        // Decremented on every finish, success or failure, which frees one of the three download
        // slots bind checks.
        retryCount --;
        switch (status)
        {
        case -1:
            Logger.log(TAG, "图片下载失败：" + path);
            // A failed download's file is deleted so a later bind does not decode a partial file
            // from the cache path.
            FileUtils.deleteFile(path);
            // The result is posted to the Handler so that decoding, layout and callbacks run on
            // the Handler's looper thread rather than the thread that delivered the callback.
            Message failedMsg = handler.obtainMessage(1);
            failedMsg.obj = path;
            failedMsg.sendToTarget();
            break;
        case 1:
            Logger.log(TAG, "图片下载成功：" + path);
            Message successMsg = handler.obtainMessage(0);
            // The tag given at download start ("1" or "2") becomes arg1; a tag that is not an
            // integer would make parseInt throw here.
            successMsg.arg1 = Integer.parseInt(tag);
            successMsg.obj = path;
            successMsg.sendToTarget();
            break;
        }
    }
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            String path;
            switch (msg.what)
            {
            case 0:
                path = (String) msg.obj;
                Bitmap image;
                try
                {
                    // arg1 == 1 selects the full-image layout; any other value uses the image-text
                    // layout with the stored title and subtitle.
                    if (msg.arg1 == 1)
                    {
                        image = BitmapFactory.decodeFile(path);
                        showImageBanner(image);
                    }
                    else
                    {
                        image = BitmapFactory.decodeFile(path);
                        showImageTextBanner(image, adContent.getTitle(), subtitle);
                    }
                    // These are the same present callback and show reports that bind skipped when
                    // it returned early to wait for the download.
                    showListener.onHlgPresent();
                    MobsHttpApi.showWinNotice(context, adContent);
                    MobsHttpApi.reportShow(context, adResponse.getRequestId(), adData.getAdId(), position);
                }
                catch (Exception e)
                {
                    // Any exception during decode, layout or reporting is only printed, so no
                    // failure callback is sent from this branch.
                    e.printStackTrace();
                }

                break;
            case 1:
                // A failed download reports failure with an empty message; bind is not called
                // again here, so no retry starts from this path.
                showListener.onHlgFailed("");

                break;
            default:
                break;
            }
        }
    };

    @Override
    public final void onDownloadStart()
    {
        
    }

    /**
     * 移除广告dialog
     * @Title: dismissDialog
     */
    public static void dismissDialog()
    {
        // Checking for null makes repeated calls harmless; clearing the field afterwards keeps a
        // released dialog from being dismissed twice.
        if (currentDialog != null)
        {
            currentDialog.releaseAndDismiss();
            currentDialog = null;
        }
    }
}
