/*
 * Shows one ad from an AdResponse as a centred dialog and reports that it was shown. onCreate
 * builds a transparent root layout, renders a text, full-image or icon-and-text card by ad type,
 * adds a close button on top, makes the root a click target through AdClickListener, and sizes the
 * window by screen orientation. Images are read from the local cache first; on a miss
 * ImageDownloadTask fetches them and calls back onDownloadFinished, which posts to the handler so
 * that the bitmap is set on the handler's thread. The listener must be set before the dialog is
 * created, because onCreate and the close button call it without a null check.
 */
package com.fenberix.hlg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.hlg.api.PushHelper;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.download.DownloadListener2;
import com.fenberix.hlg.download.ImageDownloadTask;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.protocols.bd.AdData;
import com.fenberix.hlg.protocols.bd.AdInfo;
import com.fenberix.hlg.utils.FileUtils;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.ScreenUtils;

import java.io.File;

/**
 * 插页广告Dialog，根据不同的广告类型，显示不同
 * <ul>
 * <li>展示图片广告时，有全屏图片背景的弹窗，有缩略图，标题，描述的破窗，以及带角标的关闭按钮</li>
 * <li>纯文本广告，类似于文本菜单，顶部有标题，中间为描述，底部为一个点击按钮</li>
 * </ul>
 */
public final class InterstitialAdDialog extends Dialog implements
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
		DownloadListener2 {

	/**
	 * 下载图片成功
	 */
	private static final int MSG_IMAGE_LOADED = 0;

	/**
	 * 图片下载失败
	 */
	private static final int MSG_LOAD_FAILED = 1;
	
	/**
	 * 当前打开的web窗口，只允许有一个
	 */
	public static WebLoadingDialog currentDialog = null;

	private String title;

	private Window window = null;

	/**
	 * Static, so all instances share it; getDialogHeight overwrites it on every call, so it holds
	 * only the latest height computed.
	 */
	private static int dialogHeight;

	/**
	 * 是否使用静默下载
	 */
	boolean silentDownload = true;
	Context context;
	/**
	 * 广告信息
	 */
	AdInfo adInfo;

	/**
	 * 广告包含的应用信息，用于上报时需要用到
	 */
	AdData appInfo;

	/**
	 * Ad slot passed to each report call and, as a string, to DownloadUtil.
	 */
	int slotId;

	/**
	 * 广告回调
	 */
	MobShowListener listener;

	/**
	 * 广告应用ID
	 */
	int appId = 0;

	/**
	 * Source of adInfo and appInfo; its request id goes into the show, click and download reports.
	 */
	AdResponse adResponse;

	/**
	 * The view the handler fills when a downloaded image arrives: the full image for type 2, or
	 * the icon that renderImageAd assigns for type 3.
	 */
	private ImageView imageView;

	/**
	 * 重试次数
	 */
	private int retryCount;

	/**
	 * Sets only the context; the ad fields stay at their defaults.
	 */
	private InterstitialAdDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * adResponse must be non-null because its AdData is read here; Theme_NoTitleBar removes the
	 * title bar.
	 */
	public InterstitialAdDialog(Context context, AdResponse adResponse,
			boolean silentDownload, int slotId) {
		super(context, android.R.style.Theme_NoTitleBar);
		this.context = context;
		this.slotId = slotId;
		this.adResponse = adResponse;
		this.appInfo = adResponse.getAdData();
		this.silentDownload = silentDownload;
	}

	public void setListener(final MobShowListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout main = new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, getDialogHeight());

		// The AND gives 0x00FFF00F; its alpha byte is 0, so the root is fully transparent and only
		// the card and close button show.
		main.setBackgroundColor(0x00FFFFFF & 0xFFFFF00F);

		// The root spans the window width and is getDialogHeight tall, e.g. 960 px on a 1920
		// px-high portrait screen.
		this.addContentView(main, lp2);

		// 广告信息
		adInfo = adResponse.getAdData().getAdInfo();
		// Types 1, 2 and 3 each render a card; any other type leaves the root empty apart from the
		// close button added below.
		switch (adInfo.getAdType()) {
		case 1: {
			// 纯文本广告
			String title = adInfo.getTitle();
			String desc = adInfo.getDescription();
			renderTextAd(main, title, desc);
		}
			break;
		case 2: {
			// 图片广告
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			// A new ImageView is stored in the field so a later download can fill it through the
			// handler.
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = adInfo.getImageUrl();

			// The cache path is the image directory plus the file name that FileUtils derives from
			// the URL, so a later show of the same URL can find the file a download wrote.
			String imgFileName = FenberixMobConstants.pic_path + File.separator
					+ FileUtils.getFileName(imageUrl);
			Bitmap image = null;
			try {
				image = BitmapFactory.decodeFile(imgFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
				listener.onHlgFailed("图片失败：BitmapFactory");
			}
			// A download starts only on a cache miss with a non-empty URL while fewer than three
			// are pending; retryCount rises here and falls in onDownloadFinished, so it caps
			// downloads in flight, not total attempts.
			if (image == null && imageUrl != null && imageUrl.length() > 0
					&& retryCount < 3) {
				try {
					retryCount++;
					Logger.debug("IntersitialAdDialog", "开始图片image : " + imageUrl);
					new ImageDownloadTask("", imageUrl,
							imgFileName, this, 0, 2).start();
				} catch (Exception e) {
					e.printStackTrace();
					listener.onHlgFailed("图片缓存失败");
				}
			}
			// On a cache miss the view stays empty until the handler sets the downloaded bitmap.
			if (image != null) {
				imageView.setImageBitmap(image);
			}

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, getDialogHeight());
			relativeLayout.addView(imageView, imageParams);
			PushHelper.showLogos(context, relativeLayout, false);
			main.addView(relativeLayout, layoutParams);
		}
			break;
		case 3: {
			// 图文广告
			String imageUrl = adInfo.getIconUrl();

			String imgFileName = FenberixMobConstants.pic_path + File.separator
					+ FileUtils.getFileName(imageUrl);
			Bitmap image = null;
			try {
				image = BitmapFactory.decodeFile(imgFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
				listener.onHlgFailed("图片失败：BitmapFactory");
			}
			// Same cache and download rule as type 2, but with the icon URL and different task
			// arguments.
			if (image == null && imageUrl != null && imageUrl.length() > 0
					&& retryCount < 3) {
				try {
					retryCount++;
					Logger.debug("IntersitialAdDialog", "开始图片image : " + imageUrl);
					new ImageDownloadTask("2", imageUrl,
							imgFileName, this, 0, 3).start();
				} catch (Exception e) {
					listener.onHlgFailed("图片缓存失败");
					e.printStackTrace();
				}
			}
			// 图标未缓存时先展示文字，图标下载完成后由 handler 填入
			String title = adInfo.getTitle();
			String desc = adInfo.getDescription();
			// renderImageAd clears main first and points imageView at the icon, so an icon
			// downloaded later lands there.
			renderImageAd(main, image, title, desc);
		}
			break;

		default:
			break;
		}

		// Fires onHlgPresent and reports the show as soon as the content is built, before the
		// window appears.
		listener.onHlgPresent();

		if (adResponse != null) {
			MobsHttpApi.showWinNotice(context, adInfo);
			MobsHttpApi.reportShow(context, adResponse.getRequestId(),
					appInfo.getAdId(), slotId);
		}

		// 添加关闭按钮
		ImageButton closeButton = new ImageButton(context);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss callback first, then close, in the same order AdClickListener uses.
				InterstitialAdDialog.this.listener.onHlgDismissed();
				InterstitialAdDialog.this.dismiss();
			}
		});
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// A background of 0 is fully transparent, so only the icon shows.
		closeButton.setBackgroundColor(0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Added after rendering because both render methods call main.removeAllViews(), which
		// would otherwise remove the button.
		main.addView(closeButton, layoutParams);

		// Taps on the root that no child consumes go to AdClickListener, which closes the dialog
		// and runs the ad action.
		main.setOnClickListener(new AdClickListener(InterstitialAdDialog.this));

		window = this.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		Display display = window.getWindowManager().getDefaultDisplay();
		// Width is the full display width in portrait and two thirds of it otherwise, e.g. 1920 px
		// gives 1280 px with integer division.
		int width = display.getWidth();
		if (!ScreenUtils.isPortrait(this
				.getContext())) {
			width = display.getWidth() * 2 / 3;
			Logger.debug("IntersitialAdDialog", "aaa");
		}
		lp.width = width;
		// Window height equals the root height, both taken from getDialogHeight.
		lp.height = getDialogHeight();
		window.setAttributes(lp);

		this.setCanceledOnTouchOutside(false);
		this.setOnDismissListener(this);
		this.setOnShowListener(this);
	}

	/**
	 * 关闭当前打开的web窗口
	 */
	public static void dismissCurrentDialog() {
		// Does nothing when no web dialog is open; otherwise it releases the dialog and clears the
		// static slot, so a second call does nothing.
		if (currentDialog != null) {
			currentDialog.releaseAndDismiss();
			currentDialog = null;
		}
	}
	
	/**
	 * 图片下载的Handler句柄，方便在回调中不是在UI线程不能展示View的问题
	 */
	private Handler handler = new Handler() {
		// The handler is created while the dialog is constructed, so it binds to the constructing
		// thread's Looper; the dialog must be constructed on the UI thread for these view updates
		// to run there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_IMAGE_LOADED:
				// msg.obj carries the downloaded file path set in onDownloadFinished.
				String imagePath = (String) msg.obj;
				try {
					Bitmap adImageBmp = BitmapFactory.decodeFile(imagePath);
					imageView.setImageBitmap(adImageBmp);
				} catch (Exception e) {
					listener.onHlgFailed("");
					break;
				} catch (Error e) {
					listener.onHlgFailed("");
					break;
				}
				if (imageView != null) {
					imageView.setImageBitmap(BitmapFactory
							.decodeFile(imagePath));
				}
				break;
			// A failed download only notifies the listener; the dialog stays open with whatever it
			// already shows.
			case MSG_LOAD_FAILED:
				listener.onHlgFailed("");
				break;
			}
		};
	};

	/**
	 * 渲染一个广告
	 */
	private void renderAd(RelativeLayout main,
			final AdResponse adResponse) {
		// 广告信息
		adInfo = adResponse.getAdData().getAdInfo();
		// Repeats onCreate's per-type rendering, show callback and reports for a given container
		// and response; adInfo comes from the argument, while appInfo and slotId still come from
		// the fields.
		switch (adInfo.getAdType()) {
		case 1: {
			// 纯文本广告
			String title = adInfo.getTitle();
			String desc = adInfo.getDescription();
			renderTextAd(main, title, desc);
		}
			break;
		case 2: {
			// 图片广告
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = adInfo.getImageUrl();
			String imgFileName = FenberixMobConstants.pic_path + File.separator
					+ FileUtils.getFileName(imageUrl);
			Bitmap image = null;
			try {
				image = BitmapFactory.decodeFile(imgFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
				listener.onHlgFailed("图片失败：BitmapFactory");
			}
			if (image == null && imageUrl != null && imageUrl.length() > 0
					&& retryCount < 3) {
				try {
					retryCount++;
					Logger.debug("IntersitialAdDialog", "开始图片image : " + imageUrl);
					new ImageDownloadTask("", imageUrl,
							imgFileName, this, 0, 2).start();
				} catch (Exception e) {
					e.printStackTrace();
					listener.onHlgFailed("图片缓存失败");
				}
			}
			if (image != null) {
				imageView.setImageBitmap(image);
			}

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, getDialogHeight());
			relativeLayout.addView(imageView, imageParams);
			PushHelper.showLogos(context, relativeLayout, false);
			main.addView(relativeLayout, layoutParams);
		}
			break;
		case 3: {
			// 图文广告
			String imageUrl = adInfo.getIconUrl();
			String imgFileName = FenberixMobConstants.pic_path + File.separator
					+ FileUtils.getFileName(imageUrl);
			Bitmap image = null;
			try {
				image = BitmapFactory.decodeFile(imgFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
				listener.onHlgFailed("图片失败：BitmapFactory");
			}
			if (image == null && imageUrl != null && imageUrl.length() > 0
					&& retryCount < 3) {
				try {
					retryCount++;
					Logger.debug("IntersitialAdDialog", "开始图片image : " + imageUrl);
					new ImageDownloadTask("2", imageUrl,
							imgFileName, this, 0, 3).start();
				} catch (Exception e) {
					listener.onHlgFailed("图片缓存失败");
					e.printStackTrace();
				}
			}
			// 图标未缓存时先展示文字，图标下载完成后由 handler 填入
			String title = adInfo.getTitle();
			String desc = adInfo.getDescription();
			renderImageAd(main, image, title, desc);
		}
			break;

		default:
			break;
		}

		listener.onHlgPresent();

		if (adResponse != null) {
			MobsHttpApi.showWinNotice(context, adInfo);
			MobsHttpApi.reportShow(context, adResponse.getRequestId(),
					appInfo.getAdId(), slotId);
		}
	}

	/**
	 * Applies the same window sizing as the end of onCreate: centred, full or two-thirds width,
	 * and getDialogHeight tall.
	 */
	private void applyWindowParams() {
		window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		Display display = window.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		if (!ScreenUtils.isPortrait(this
				.getContext())) {
			width = display.getWidth() * 2 / 3;
			Logger.debug("IntersitialAdDialog", "aaa");
		}
		lp.width = width;
		lp.height = getDialogHeight();
		window.setAttributes(lp);
	}

	@Override
	public void onDownloadStart() {
	}

	@Override
	public void onDownloadFinished(final int status, final String tag,
			final String imagepath, final int type) {
		// Pairs with the increment made before each ImageDownloadTask starts, freeing a place
		// under the limit of three.
		retryCount--;
		Message message = null;
		// Status 1 is logged as success and -1 as failure; any other status sends no message, so
		// the image stays as it is.
		switch (status) {
		case 1:
			Logger.debug("IntersitialAdDialog", "图片下载成功：" + imagepath);
			// The result goes through the handler because this callback may run off the UI thread,
			// where views cannot be touched.
			message = handler.obtainMessage(MSG_IMAGE_LOADED);
			message.obj = imagepath;
			message.sendToTarget();
			break;
		case -1:
			Logger.debug("IntersitialAdDialog", "图片下载失败：" + imagepath);
			// Deleting the file makes the next cache check miss, so the next show tries a new
			// download.
			FileUtils.deleteFile(imagepath);

			message = handler.obtainMessage(MSG_LOAD_FAILED);
			message.obj = imagepath;
			message.sendToTarget();
			break;
		}
	}

	/**
	 * Registered in onCreate along with onShow; neither does anything.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}

	/**
	 * Portrait gives half the screen height and any other orientation three quarters, e.g. 1920 px
	 * gives 960 px and 1080 px gives 810 px.
	 */
	private int getDialogHeight() {
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			dialogHeight = ScreenUtils.getScreenHeight(this
					.getContext()) / 2;
		} else {
			dialogHeight = ScreenUtils.getScreenHeight(this
					.getContext()) * 3 / 4;
		}
		Logger.info("IntersitialAdDialog", "chaping高度：" + dialogHeight);
		return dialogHeight;
	}

	/**
	 * 处理文本类型的广告
	 */
	private void renderTextAd(RelativeLayout main, String title, String desc) {
		// Clears main so the card is its only child; onCreate adds the close button afterwards.
		main.removeAllViews();

		RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		relativeLayout.setBackgroundColor(0xFFFFFFF0);

		relativeLayout.setId(98);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.setMargins(45, ScreenUtils.dip2px(context, 20),
				45, ScreenUtils.dip2px(context, 20));
		TextView titleView = new TextView(this.getContext());
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(ScreenUtils
				.dip2px(context, 8));
		titleView.setText(title);
		titleView.setId(100);
		relativeLayout.addView(titleView, titleParams);

		RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The description is placed BELOW id 100, the title, so both ids must stay in step.
		descriptionParams.addRule(RelativeLayout.BELOW, 100);
		descriptionParams.setMargins(45, 15, 45,
				15);

		TextView descriptionView = new TextView(this.getContext());
		descriptionView.setTextColor(Color.BLACK);
		descriptionView.setTextSize(ScreenUtils
				.dip2px(context, 6));
		descriptionView.setText(desc);
		descriptionView.setId(102);
		relativeLayout.addView(descriptionView, descriptionParams);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.setMargins(45, 15, 45, ScreenUtils
				.dip2px(context, 15));

		Button visitButton = new Button(this.getContext());
		// Not clickable, so a tap on the button falls through to main's AdClickListener instead of
		// being consumed by the button.
		visitButton.setClickable(false);
		visitButton.setText("关注详情");
		visitButton.setBackgroundColor(0xFF00FA9A);

		relativeLayout.addView(visitButton, buttonParams);

		PushHelper.showLogos(context, relativeLayout, false);
		main.addView(relativeLayout, layoutParams);
	}

	/**
	 * 渲染一个Image图片广告
	 * 
	 * @param main 容器View
	 * @param bitmap 广告图片Bitmap文件
	 * @param title 广告标题
	 * @param desc 广告描述信息
	 */
	private void renderImageAd(RelativeLayout main, Bitmap bitmap,
			String title, String desc) {
		main.removeAllViews();

		RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
		// The card is getDialogHeight tall and centred in the root.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, getDialogHeight());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.setBackgroundColor(0xFFFFFFF0);
		relativeLayout.setId(98);

		// The top row is 120 dp tall and holds the 100 dp-wide icon and the title side by side.
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ScreenUtils
						.dip2px(context, 120));
		LinearLayout topLayout = new LinearLayout(this.context);
		topLayout.setLayoutParams(topParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The description below is placed BELOW id 110, this row, so the icon and title sit above
		// it.
		topLayout.setId(110);
		relativeLayout.addView(topLayout);

		// 广告图片
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				ScreenUtils.dip2px(context, 100),
				LayoutParams.FILL_PARENT);
		ImageView iconView = new ImageView(this.getContext());
		iconView.setPadding(ScreenUtils.dip2px(context, 10),
				ScreenUtils.dip2px(context, 20),
				ScreenUtils.dip2px(context, 10),
				ScreenUtils.dip2px(context, 20));
		iconView.setId(103);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		iconView.setImageBitmap(bitmap);
		// imageView now points at the icon, so a downloaded icon replaces this bitmap, which is
		// null on a cache miss.
		imageView = iconView;
		topLayout.addView(iconView, iconParams);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(ScreenUtils.dip2px(context, 10),
				ScreenUtils.dip2px(context, 10),
				ScreenUtils.dip2px(context, 10),
				ScreenUtils.dip2px(context, 10));
		TextView titleView = new TextView(this.getContext());
		titleParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleView.setTextSize(ScreenUtils.dip2px(context, 8));
		titleView.setText(title);
		titleView.setId(100);
		topLayout.addView(titleView, titleParams);

		RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		descriptionParams.addRule(RelativeLayout.BELOW, 110);
		descriptionParams.setMargins(45, 45, 45, 45);

		TextView descriptionView = new TextView(this.getContext());
		descriptionView.setTextSize(ScreenUtils.dip2px(context, 6));
		descriptionView.setText(desc);
		descriptionView.setId(102);
		relativeLayout.addView(descriptionView, descriptionParams);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.setMargins(45, 15, 45, ScreenUtils.dip2px(context, 15));
		Button visitButton = new Button(this.getContext());
		// As in renderTextAd, taps on the button reach main's AdClickListener.
		visitButton.setClickable(false);
		visitButton.setText("关注详情");
		visitButton.setBackgroundColor(0xFF00FA9A);
		relativeLayout.addView(visitButton, buttonParams);

		PushHelper.showLogos(context, relativeLayout, false);
		main.addView(relativeLayout, layoutParams);
	}
}
