/*
 * Shows one ad from an AdResponse inside a full-size RelativeLayout and turns taps on it into
 * reports, web pages or app downloads. The host builds the view with a MobShowListener and then
 * calls bind, which picks a text, image or icon-with-text layout from the ad type. Image layouts
 * first decode a locally cached file. On a miss they start an ImageDownloadTask with this view as
 * its callback, and onDownloadFinished passes the result to imageHandler, which builds the layout.
 * The show report and onHlgPresent therefore come either from bind directly or, after a download,
 * from the handler. onClick reports the tap and, by action type, opens a WebLoadingDialog or
 * starts a DownloadUtil download.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.hlg.SplashAd;
import com.fenberix.hlg.api.PushHelper;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.dialog.WebLoadingDialog;
import com.fenberix.hlg.download.ImageDownloadTask;
import com.fenberix.hlg.download.DownloadListener2;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.protocols.bd.AdData;
import com.fenberix.hlg.protocols.bd.AdInfo;
import com.fenberix.hlg.protocols.bd.AdRequest;
import com.fenberix.hlg.utils.ActivityUtils;
import com.fenberix.hlg.utils.DownloadUtil;
import com.fenberix.hlg.utils.FileUtils;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.PrefUtils;
import com.fenberix.hlg.utils.ScreenUtils;

import java.io.File;

/**
 * The view is its own click listener for every tappable child and its own callback for image
 * downloads.
 */
public class HlgAdView extends RelativeLayout implements
		View.OnClickListener, DownloadListener2 {

	private static final String TAG = HlgAdView.class.getSimpleName();

	private static int TYPE_NONE;
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_IMAGE = 2;
	private static final int TYPE_IMAGE_WITH_TEXT = 3;

	/**
	 * Kept apart from the ids 98 to 103 that the layouts use, so onClick can tell the close button
	 * from the ad area.
	 */
	private final static int BUTTON_CLOSE_ID = 10000;

	private AdResponse response;
	private AdInfo adInfo;
	private AdRequest request;
	private AdData adItem;
	private Context context;
	private MobShowListener listener;
	private String iconUrl;
	private String imageUrl;
	private String description;
	private String targetUrl;
	private int actionType;
	private int slotIndex;
	/**
	 * Counts downloads started by bind minus those finished; bind starts a new download only while
	 * this is below 3.
	 */
	private int retryCount;
	private boolean autoDownload;
	int appId = 0;
	
	/**
	 * Static, so it is shared by all instances and holds the last web dialog opened by any of
	 * them, which lets dismissDialog release it without a view reference.
	 */
	private static WebLoadingDialog currentDialog;


	/**
	 * The listener is called without null checks in bind, onClick and the handler, so it must be
	 * non-null. autoDownload decides whether an app download skips the confirmation dialog.
	 */
	public HlgAdView(Context context, MobShowListener listener,
			boolean autoDownload) {
		super(context);
		this.listener = listener;
		this.autoDownload = autoDownload;
		this.context = context;
		initLayout();
	}

	/**
	 * Leaves listener and context null and skips initLayout, so bind and onClick cannot work on a
	 * view built this way.
	 */
	private HlgAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(params);
	}

	/**
	 * index is kept as slotIndex and sent with every show, click and download report. A non-zero
	 * result code only calls onHlgFailed and leaves the fields from any earlier bind in place.
	 */
	public final void bind(AdResponse response, int index) {
		this.slotIndex = index;
		if (response.getResultCode() == 0) {
			this.response = response;
			adItem = response.getAdData();
			adInfo = adItem.getAdInfo();
			iconUrl = adInfo.getIconUrl();
			imageUrl = adInfo.getImageUrl();
			description = adInfo.getDescription();
			targetUrl = adInfo.getUrl();
			actionType = adInfo.getActionType();
			switch (adInfo.getAdType()) {
			case TYPE_TEXT:
				String name = adInfo.getTitle();
				showTextAd(name, description);
				break;
			case TYPE_IMAGE:
				String url = imageUrl;
				// The cache path is the picture folder plus a name taken from the URL, so the same
				// URL gives the same file both for the cache check and as the download target.
				String path = FenberixMobConstants.pic_path + File.separator
						+ FileUtils.getFileName(url);
				Logger.log(TAG, "imagePath:" + path + " imageUrl:" + url);
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(path);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onHlgFailed("广告加载失败：bitmapFactory");
				}
				// decodeFile returns null when the cached file is absent or cannot be decoded,
				// which is what sends control into the download branch.
				if (bitmap == null && url != null && url.length() > 0) {
					// Example: with three downloads still pending, retryCount is 3, so no download
					// starts and control falls through to the reporting below with no image shown.
					if (retryCount < 3) {
						try {
							retryCount++;
							Logger.log(TAG, "开始图片image : " + url);
							// The tag "1" comes back through onDownloadFinished as msg.arg1 and
							// selects showImage. Returning here skips the reporting below, because
							// the handler reports once the image is on screen.
							new ImageDownloadTask("1", url, path, this, 0,
									TYPE_IMAGE).start();
							// 下载完成展示后再上报与回调
							return;
						} catch (Exception e) {
							listener.onHlgFailed("广告加载失败：ImageDownloadThread");
							e.printStackTrace();
						}
					}
				}
				if (bitmap != null) {
					showImage(bitmap);
				}
				break;
			case TYPE_IMAGE_WITH_TEXT:
				String iconPath = FenberixMobConstants.pic_path + File.separator
						+ FileUtils.getFileName(iconUrl);
				Bitmap iconBitmap = null;
				try {
					iconBitmap = BitmapFactory.decodeFile(iconPath);
				} catch (Exception e) {
					listener.onHlgFailed("广告加载失败：bitmapFactory");
					e.printStackTrace();
				}
				if (iconBitmap == null && iconUrl != null && iconUrl.length() > 0) {
					if (retryCount < 3) {
						try {
							retryCount++;
							Logger.log(TAG, "开始图片image : " + iconUrl);
							// Tag "2" makes the handler call showImageWithText instead of
							// showImage.
							new ImageDownloadTask("2", iconUrl, iconPath, this, 0,
									TYPE_IMAGE_WITH_TEXT).start();
							// 下载完成展示后再上报与回调
							return;
						} catch (Exception e) {
							e.printStackTrace();
							listener.onHlgFailed("广告加载失败：ImageDownloadThread");
						}
					}
				}
				if (iconBitmap != null) {
					showImageWithText(iconBitmap, adInfo.getTitle(), description);
				}
				break;
			default:
				break;
			}
			// Reached for text ads, for cache hits, and whenever no download was started.
			if (response != null) {
				MobsHttpApi.showWinNotice(context, adInfo);
				MobsHttpApi.reportShow(context, response.getRequestId(), adItem.getAdId(), index);
			}
			listener.onHlgPresent();
		} else {
			listener.onHlgFailed(response.getErrorMsg());
		}
	}

	/**
	 * Places the button at the top right with 5dp margins. Its id sends taps to the branch that
	 * only removes the splash.
	 */
	private void addCloseButton(ViewGroup layout) {
		ImageButton imageButton = new ImageButton(context);
		imageButton.setOnClickListener(this);
		imageButton
				.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.setMargins(0, ScreenUtils.dip2px(context, 5), ScreenUtils.dip2px(
				context, 5), 0);
		imageButton.setId(BUTTON_CLOSE_ID);
		layout.addView(imageButton, layoutParams);
	}

	/**
	 * removeAllViews makes a second bind replace the earlier ad. The whole layout has id 98, so a
	 * tap anywhere except the close button counts as an ad click.
	 */
	private void showTextAd(String name, String description) {
		removeAllViews();
		RelativeLayout layout = new RelativeLayout(getContext());
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		params.addRule(CENTER_IN_PARENT);

		layout.setBackgroundColor(0xfffffff0);
		layout.setId(98);
		layout.setOnClickListener(this);

		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textParam.addRule(ALIGN_PARENT_LEFT);
		textParam.setMargins(45, ScreenUtils.dip2px(context, 20), 45,
				ScreenUtils.dip2px(context, 20));

		TextView nameText = new TextView(getContext());
		nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		nameText.setTextSize(ScreenUtils.dip2px(context, 8f));
		nameText.setText(name);
		nameText.setId(100);
		layout.addView(nameText, textParam);

		RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// RelativeLayout rules refer to sibling ids, so the description sits under the title with
		// id 100. These ids only need to be unique within this layout.
		descParam.addRule(RelativeLayout.BELOW, 100);
		descParam.setMargins(45, 45, 45, 45);

		TextView descText = new TextView(getContext());
		descText.setTextSize(ScreenUtils.dip2px(context, 6f));
		descText.setText(description);
		descText.setId(102);
		layout.addView(descText, descParam);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		buttonParams.addRule(CENTER_HORIZONTAL);
		buttonParams.addRule(ALIGN_PARENT_BOTTOM);

		buttonParams.setMargins(45, 15, 45, ScreenUtils.dip2px(context, 35));

		Button button = new Button(getContext());
		// A non-clickable button does not consume the tap, so it reaches the parent layout and is
		// handled as an id-98 click.
		button.setClickable(false);// 去点击状态
		button.setText("关注详情");
		button.setTextSize(ScreenUtils.dip2px(getContext(), 8f));
		button.setBackgroundColor(0xff00fa9a);

		PushHelper.showLogos(context, layout, false);
		addCloseButton(layout);

		// RelativeLayout draws children in the order they were added, so the close button and the
		// action button are drawn over the logos.
		layout.addView(button, buttonParams);
		addView(layout, params);
	}

	/**
	 * FIT_XY stretches the bitmap to fill the view regardless of aspect ratio. Here the ImageView,
	 * not a background layout, carries id 98.
	 */
	public final void showImage(Bitmap bitmap) {
		removeAllViews();
		RelativeLayout layout = new RelativeLayout(getContext());
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(this);
		imageView.setId(98);
		layout.addView(imageView, imageParams);
		PushHelper.showLogos(context, layout, false);
		addCloseButton(layout);
		addView(layout, params);
	}

	/**
	 * Puts an 80dp square icon at the left, the title to its right, the description under the
	 * title and a fixed action button at the bottom centre.
	 */
	public final void showImageWithText(Bitmap bitmap, String name,
			String description) {
		removeAllViews();
		RelativeLayout layout = new RelativeLayout(getContext());
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		params.addRule(CENTER_IN_PARENT);

		layout.setBackgroundColor(0xfffffff0);
		layout.setId(98);
		layout.setOnClickListener(this);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				ScreenUtils.dip2px(getContext(), 80), ScreenUtils.dip2px(getContext(), 80));

		imageParams.addRule(ALIGN_PARENT_LEFT);
		imageParams.setMargins(45, ScreenUtils.dip2px(getContext(), 10), 0,
				ScreenUtils.dip2px(getContext(), 10));

		ImageView imageView = new ImageView(getContext());
		imageView.setId(103);
		imageView.setImageBitmap(bitmap);
		layout.addView(imageView, imageParams);

		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.RIGHT_OF, 103);
		nameParams.setMargins(45, 45, 45, 45);

		TextView nameText = new TextView(getContext());
		nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		nameText.setTextSize(ScreenUtils.dip2px(context, 8f));
		nameText.setText(name);
		nameText.setId(100);
		layout.addView(nameText, nameParams);

		RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		descParam.addRule(RelativeLayout.BELOW, 100);
		descParam.setMargins(45, ScreenUtils.dip2px(getContext(), 20), 45, 15);

		TextView descText = new TextView(getContext());
		descText.setTextSize(ScreenUtils.dip2px(context, 6f));
		descText.setText(description);
		descText.setId(102);
		layout.addView(descText, descParam);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		buttonParams.addRule(CENTER_HORIZONTAL);
		buttonParams.addRule(ALIGN_PARENT_BOTTOM);

		buttonParams.setMargins(45, 15, 45, ScreenUtils.dip2px(context, 35));

		Button button = new Button(getContext());
		button.setClickable(false);// 去点击状态
		button.setText("关注详情");
		button.setTextSize(ScreenUtils.dip2px(getContext(), 8f));
		button.setBackgroundColor(0xff00fa9a);

		PushHelper.showLogos(context, layout, false);
		addCloseButton(layout);

		layout.addView(button, buttonParams);
		addView(layout, params);
	}

	/**
	 * onHlgDismissed fires first for every tap, including the close button, before the id chooses
	 * what else happens.
	 */
	@Override
	public void onClick(View view) {
		listener.onHlgDismissed();
		int viewId = view.getId();
		switch (viewId) {
		case 98: // 全图点击
			// Stores a preference flag recording that the ad was clicked.
			PrefUtils.putBoolean(context, FenberixMobConstants.SPALSH_URL_IS_CLICKED, true);
			if (response != null) {
				MobsHttpApi.reportClick(context, response.getRequestId(), adItem.getAdId(),
						slotIndex);
			}
			listener.onHlgClick();
			switch (actionType) {
			// The web dialog needs the current Activity. If there is none, nothing opens, but the
			// click has already been reported and passed to the listener.
			case 1:
				Activity activity = ActivityUtils.getCurrentActivity();
				if(activity != null){
					currentDialog = new WebLoadingDialog(activity,targetUrl,listener);
					currentDialog.show();
				}
				break;

			case 2:
				// The splash is removed before the download path is chosen, so this happens for
				// both the automatic and the confirmed download.
				SplashAd.removeView();
				final String title;
				final String packageName;
				final String url;
				try {
					// If the app id does not parse, appId keeps its earlier value, which is 0 on a
					// fresh view.
					appId = Integer.parseInt(adInfo.getAppId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				title = adInfo.getTitle();
				packageName = adInfo.getPackageName();
				url = adInfo.getUrl();
				// Automatic mode reports the download before starting it and returns. The
				// confirmed path below starts the download first and reports after.
				if (autoDownload) {
					if (response != null) {
						MobsHttpApi.reportDownload(context, response.getRequestId(),
								adItem.getAdId(), slotIndex);
					}
					new DownloadUtil(url, title, packageName, appId,
							context, slotIndex + "", response.getRequestId(), adItem.getAdId())
							.start();
					return;
				}
				new AlertDialog.Builder(getContext())
						.setTitle("下载")
						.setMessage("确认下载" + adInfo.getTitle())
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										DownloadUtil downloadUtil = new DownloadUtil(url,
												title, packageName, 
												appId, context,
												slotIndex + "",
												response.getRequestId(), adItem.getAdId()
														);
										downloadUtil.start();
										if (response != null) {
											MobsHttpApi.reportDownload(context,
													response.getRequestId(),
													adItem.getAdId(), slotIndex);
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;

			default:
				break;
			}
			break;
		case BUTTON_CLOSE_ID:
			SplashAd.removeView();
			break;
		}

	}

	@Override
	public void onDownloadStart() {
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates this view.
	 * Messages posted from onDownloadFinished therefore build views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String path = (String) msg.obj;
				try {
					int type = msg.arg1;
					// "1" marks a plain image download, anything else an image with text
					if (type == 1) {
						showImage(BitmapFactory.decodeFile(path));
					} else {
						showImageWithText(BitmapFactory.decodeFile(path), adInfo.getTitle(),
								description);
					}
					// These show reports happen here instead of in bind, so they follow the image
					// actually being displayed.
					MobsHttpApi.showWinNotice(context, adInfo);
					MobsHttpApi.reportShow(context, response.getRequestId(), adItem.getAdId(), slotIndex);
					listener.onHlgPresent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// A failed download only reports failure with an empty message. No new download is
				// tried until bind is called again.
				listener.onHlgFailed("");
				break;
			}
		}
	};

	@Override
	public void onDownloadFinished(int status, String tag, String path, int type) {
		// Frees one slot of the limit of 3 that bind checks before starting a download.
		retryCount--;
		switch (status) {
		case -1:// 失败
			Logger.log(TAG, "图片下载失败："
					+ path);
			// Deletes the file so a later bind does not decode a partial file and downloads it
			// again instead.
			FileUtils.deleteFile(path);
			Message failedMsg = imageHandler.obtainMessage(1);
			failedMsg.obj = path;
			failedMsg.sendToTarget();
			break;
		case 1:// 成功
			Logger.log(TAG, "图片下载成功："
					+ path);
			Message msg = imageHandler.obtainMessage(0);
			// The tag must be numeric, since parseInt throws on anything else. "1" and "2" come
			// from bind.
			msg.arg1 = Integer.parseInt(tag);
			msg.obj = path;
			msg.sendToTarget();
			break;
		}
	}
	
	/**
	 * Releases and clears whichever web dialog was opened last by any instance. It does nothing if
	 * none is open.
	 */
	public static void dismissDialog(){
		if(currentDialog != null){
			currentDialog.releaseAndDismiss();
			currentDialog = null;
		}
	}

}
