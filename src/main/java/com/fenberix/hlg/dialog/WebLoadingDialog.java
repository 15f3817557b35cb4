/*
 * Shows a full-window dialog that loads one URL in its own WebView, with a centred spinner and
 * text laid over it. onCreate builds a white RelativeLayout that holds the WebView and then the
 * loading view. DialogWebViewClient hides the loading view whenever a page finishes and forwards
 * page callbacks to webClient, a plain WebViewClient created in addWebView. Links stay inside the
 * dialog, except tel: links, which open the dialer. The back key destroys the WebView and
 * dismisses the dialog, and also calls SplashAd.dismiss when a listener was given.
 */
package com.fenberix.hlg.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.hlg.SplashAd;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.utils.ScreenUtils;

/**
 * WebViewDialog，webView独立
 * 
 */
public final class WebLoadingDialog extends Dialog {

    /**
     * addLoadingView reads this once during onCreate, so a change made later does not update the
     * text on screen.
     */
    private String loadingText = "正在加载...";
    private LinearLayout loadingLayout;
    private String url;
    private WebView webView;
    private WebViewClient webClient;
    private MobShowListener listener;
	/**
     * webDialog
     * 
     * @param context
     * @param url
     * @param webViewClient 未使用，webClient始终置为null，在onCreate中使用默认的WebViewClient
     */
    private WebLoadingDialog(Context context, final WebViewClient webViewClient, String url) {
        // Theme_NoTitleBar gives the dialog the whole window without a title bar.
        super(context, android.R.style.Theme_NoTitleBar);
        this.url = url;
        this.webClient = null;
    }
    

	private WebLoadingDialog(Context context, String url) {
        this(context, null, url);
    }
    
    /**
     * Only public way to build the dialog. The listener is only ever tested for non-null in
     * onKeyDown.
     */
    public WebLoadingDialog(Context context, String url,MobShowListener listener) {
        this(context, null, url);
        this.listener = listener;
    }
    /**
     * 释放内存，并dismiss
     * 
     */
    public final void releaseAndDismiss() {
        // If the dialog is not showing, nothing happens and the WebView is not destroyed.
        if (isShowing()) {
            if (webView != null) {
                // The WebView is removed from its parent before destroy so the layout no longer
                // holds a destroyed view.
                final ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
            dismiss();
        }
    }
    
    /**
     * 设置loading提示文本，当loadingTxt为null时，使用默认文本
     * 
     * @param loadingTxt 提示文本
     */
    private void setLoadingText(String loadingTxt) {
    	if(loadingTxt!=null){
    		loadingText = loadingTxt;
    	}else{
    		loadingText = "正在加载...";
    	}
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setBackgroundColor(Color.WHITE);
		// The WebView is added first, so the loading view added after it is drawn on top in the
		// RelativeLayout.
		addWebView(layout);
		addLoadingView(layout);
        addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
        		FrameLayout.LayoutParams.FILL_PARENT));
    }
    
    /**
     * 添加loading view
     */
    private void addLoadingView(RelativeLayout layout) {
        final Context context = getContext();
        loadingLayout = new LinearLayout(context);
        ProgressBar pb = new ProgressBar(context);
        // The spinner is a 30 dp square; the optional text follows it with a 5 dp gap and is
        // centred vertically.
        int pbSize = ScreenUtils.dip2px(context, 30.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pbSize, pbSize);
        loadingLayout.addView(pb, lp);
        if (loadingText != null) {
            TextView tv = new TextView(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = ScreenUtils.dip2px(context, 5.0F);
            lp.gravity = Gravity.CENTER_VERTICAL;
            tv.setText(loadingText);
            loadingLayout.addView(tv, lp);
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The loading row is centred over the page until onPageFinished hides it.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(loadingLayout, rlp);
    }

    /**
     * 添加webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void addWebView(RelativeLayout layout) {
        webView = new WebView(getContext());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // This must run before the WebView gets DialogWebViewClient, because the page callbacks there
        // forward to webClient.
        if (this.webClient == null) {
            this.webClient = new WebViewClient();
        }
        webView.setWebViewClient(new DialogWebViewClient());
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(true);
        // Loading starts here, before the WebView is attached to the layout.
        webView.loadUrl(url);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout.addView(webView, rlp);
    }



    /**
     * 重新加载url open链接
     */
    private void reloadUrl() {
        // Loads the URL given to the constructor, not whatever page the user has moved to.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 显示或隐藏loading view
     */
    private void showLoading(boolean show) {
        // loadingLayout is still null before onCreate, so calls made earlier have no effect.
        if (loadingLayout != null) {
            if (show) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * webView WebViewClient
     * 
     */
    final class DialogWebViewClient extends WebViewClient {

        private WebLoadingDialog dialog;

        DialogWebViewClient() {
            this.dialog = WebLoadingDialog.this;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // This runs for every finished page, including links followed inside the dialog, so
            // the spinner is never shown again after the first page.
            if (this.dialog.loadingLayout != null) {
            	this.dialog.loadingLayout.setVisibility(View.GONE);
            }
            // The default client gets each callback after the dialog's own handling.
            dialog.webClient.onPageFinished(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        	dialog.webClient.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	dialog.webClient.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-tel links are loaded in this same WebView. tel: links open the dialer instead,
            // and a failure to start it is only logged. Either way the link is handled here.
            if (!url.startsWith("tel:")) {
            	// Loading the link here and returning true keeps navigation inside this WebView.
            	dialog.webView.loadUrl(url);
            } else {
				try {
					if (!TextUtils.isEmpty(url)) {
						Intent it = new Intent(
								Intent.ACTION_DIAL, Uri.parse(url));
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						dialog.getContext().startActivity(it);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            return true;
        }
    }


    @Override
    public final void dismiss() {
        // Exceptions from super.dismiss, such as when the owning window is already gone, are only
        // printed, so callers never see them.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置cookie
     * 
     * @param context 上下文
     * @param url url
     * @param cookie url对应的cookie值
     */
    private static void syncCookie(Context context, String url, String cookie) {
        // createInstance must run before CookieSyncManager.getInstance is used below. Session
        // cookies are then removed, the one cookie is set for the URL, and the change is synced.
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeSessionCookie();
        cm.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The dialog is released before the key event is passed on, and super.onKeyDown still
            // runs afterwards.
            releaseAndDismiss();
            if(listener != null){
            	SplashAd.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
