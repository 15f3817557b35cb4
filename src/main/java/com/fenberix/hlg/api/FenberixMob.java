/*
 * Static entry point of an ad SDK. initSdk stores the context and app id in shared static state,
 * registers a package add/remove receiver and requests remote config through
 * ConfigRequestCallback, which starts polling once the config arrives. Ads are shown through
 * initInnerWindow, where types "1", "2" and "3" map to banner, interstitial and splash, or through
 * initFloatingWindow, and every show path first checks the ready flag set by initSdk. The static
 * handler turns WHAT_SELF and WHAT_USER messages into showRandomAd calls. onDestory unregisters
 * receivers, cancels alarms and drops every held ad and context.
 */
package com.fenberix.hlg.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenberix.hlg.BannerAd;
import com.fenberix.hlg.FullScreenAd;
import com.fenberix.hlg.InterstitialAd;
import com.fenberix.hlg.SplashAd;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.http.HttpCallback;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.receiver.InstallReceiver;
import com.fenberix.hlg.utils.ActivityUtils;
import com.fenberix.hlg.utils.AlarmScheduler;
import com.fenberix.hlg.utils.DownloadUtil;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.PrefUtils;
import com.fenberix.hlg.utils.ResponseParser;
import com.fenberix.hlg.utils.ScreenUtils;
import com.fenberix.hlg.view.HlgAdViewManager;
import com.fenberix.hlg.view.BannerView;
import com.fenberix.hlg.view.HlgAdView;
import com.fenberix.hlg.dialog.InterstitialAdDialog;

import java.util.Random;

/**
 * 广告 SDK 入口
 *
 */
public class FenberixMob {

	/**
	 * Message.what codes read by handler: WHAT_SELF calls showRandomAd with isSelf true, giving
	 * request type 2, and WHAT_USER calls it with false, giving request type 1.
	 */
	public static final int WHAT_SELF = 10000; // 自己
	public static final int WHAT_USER = 10001; // 用户
	
	static String logTag = FenberixMob.class.getSimpleName();

	/**
	 * Kept until onDestory nulls it; onDestory does nothing while this is null.
	 */
	private static Context appContext;
	/**
	 * Reused across showBanner and showBannerWithType calls so one banner is reloaded; dropped
	 * when the screen orientation no longer matches the stored one.
	 */
	private static BannerAd bannerAd;
	private static SplashAd splashAd; //开屏
	private static InterstitialAd interstitialAd;
	private static FullScreenAd fullScreenAd;
	/**
	 * Non-null means the receiver is registered: registerInstallReceiver skips when it is set, and
	 * onDestory unregisters and clears it.
	 */
	private static InstallReceiver installReceiver;
	/**
	 * Set true only by a successful initSdk and false by a failed one; every show path checks it
	 * through isInitialized.
	 */
	private static boolean isSdkReady = false;
	

	/**
	 * 初始化SDK
	 * @param appId appid
	 * @param isStartTask 是否立即开启定时任务
	 */
	public static boolean initSdk(Context context, String appId, boolean isStartTask) {
		
		// A null context or empty appId makes the call return false and clears readiness;
		// otherwise the ready flag and constants are set before the auth upload and config request
		// run.
		if(context != null && !TextUtils.isEmpty(appId)){
		
			// Read back in ConfigRequestCallback.onResponse to decide whether user polling also
			// starts once config arrives.
			FenberixMobConstants.TASK_IS_REQUEST = isStartTask;
			
			appContext = context;
			
			String packageName = appContext.getPackageName();
			if (!TextUtils.isEmpty(packageName)) {
				// The key is spelled "packge_name" as it stands, so readers must use the same
				// spelling.
				PrefUtils.putString(context, "packge_name", packageName);
			}
			
			// 初始化成功
			isSdkReady = true;
			FenberixMobConstants.mContext = appContext;
			FenberixMobConstants.APPID = appId;
			
			MobsHttpApi.uploadAuthInfo(context);

			// 注册卸载和安装成功广播接收者
			registerInstallReceiver(context);
			// A fresh callback per init call, so each init gets its own single retry.
			new ConfigRequestCallback(context).requestConfig();
			
			return true;
		}else{
			isSdkReady = false;
			return false;
		}
	}

	/**
	 * Repeated init calls register only once. The "package" data scheme is needed because package
	 * added and removed broadcasts carry a package: URI, and a filter with actions but no scheme
	 * does not match intents that have data.
	 */
	private static void registerInstallReceiver(Context context) {
		if (installReceiver != null) {
			return;
		}
		installReceiver = new InstallReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(installReceiver, filter);
	}
	
	
	private static boolean isInitialized(){
		if (!isSdkReady) {
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * 按类型展示广告
	 */
	public static void initInnerWindow(Context context, MobShowListener listener, String hlgType){
		// A null context or empty type returns silently; any type other than "1", "2" or "3" falls
		// through all branches and shows nothing.
		if(context == null || TextUtils.isEmpty(hlgType)){
			
			return;
		}
		
		// Even with valid input, nothing is shown unless PushHelper.isPushEnabled allows it.
		if(!PushHelper.isPushEnabled(context)){
			Logger.debug(logTag, "");
			return;
		}
		
		if(hlgType.equals("1")){
			showBanner(context, listener);
		}else if(hlgType.equals("2")){
			showInterstitial(listener);
		}else if(hlgType.equals("3")){
			showSplash(context, listener);
		}
	}
	
	
	/**
	 * 显示随机展示广告
	 */
	private static void showRandomAd(Context mContext, boolean isSelf){
		// The last show time is kept in preferences, so the five-minute gap lasts across process
		// restarts. Example: stored 1,000,000 ms, now 1,250,000: the difference of 250,000 is not
		// over 300,000, so nothing is shown; at 1,300,001 an ad is attempted. The new time is
		// stored before the ad is tried, so a show that fails still uses up the slot.
		long lastTime = 
				PrefUtils.getLong(mContext, "POLLING_STARTTIME", 0L);
		long currentTime = System.currentTimeMillis();
		//判断距离上一次展示已经超过5分钟。
		if(currentTime - lastTime > 300000L){
			PrefUtils.putLong(mContext, "POLLING_STARTTIME", currentTime);
			// Request type 2 marks self polling and 1 marks user polling; it is passed to the
			// WithType methods or to showInterstitialAd.
			int requestType = 1;
			if(isSelf){
				requestType = 2;
			}
			//获取展示类型
			int select = new Random().nextInt(10);
			String content = "";
			if(select<2){
				content = "banner";
				//banner
				if(PushHelper.usesStyleOne(mContext)){
					//采用旧样式显示样式
					showInterstitialAd(mContext,null,"1",requestType);
				}else{
					//采用新样式
					showBannerWithType(requestType);
				}
			}else if(select>=2 && select<5){
				content = "splash";
				//splash
				if(PushHelper.usesStyleOne(mContext)){
					//采用旧样式显示样式
					showInterstitialAd(mContext,null,"3",requestType);
				}else{
					//采用新样式
					showSplashWithType(mContext,requestType);
				}
			}else if(select>=5){
				content = "chaping";
				//chaping
				if(PushHelper.usesStyleOne(mContext)){
					//采用旧样式显示样式
					showInterstitialAd(mContext,null,"2",requestType);
				}else{
					//采用新样式
					showInterstitialWithType(requestType);
				}
			}
			Logger.debug(logTag, "selecet:" + select + " content:" + content  + " isSelf:" + isSelf + " requesttype:" + requestType
					+ " display:" + PushHelper.usesStyleOne(mContext));
		}else{
			Logger.debug(logTag, "距离上次展示未到5分钟");
		}
		
		
	}
	
	
	/**
	 * With no current activity this only logs, and a null root view aborts; in both cases no
	 * banner is built or reloaded.
	 */
	private static void showBanner(Context mContext,MobShowListener listener){
		if(!isInitialized()){
			return;
		}
		
		//在显示banner中做一次判断，如果当前横竖屏发生变化，则需要重新初始化bander
        Activity curActivity = ActivityUtils.getCurrentActivity();
        if (curActivity == null) {
            Logger.debug(logTag, "currentActivity为空");
        } else {
            Logger.debug(logTag, "currentActivity不为空");
            ViewGroup rootView = ActivityUtils.getViewGroup(curActivity);
            if(rootView == null){
            	return;
            }
            boolean result = ScreenUtils.isPortrait(mContext);
            // The current orientation is compared with the last stored one, which defaults to true
            // (portrait). On a mismatch with a banner present, its pending refresh is cancelled
            // and it is dropped, so a new banner is built. The stored value is written only in
            // that case. Example: stored true, now landscape, no banner: a banner is built and
            // true stays stored, so the next call finds the mismatch, rebuilds the banner and
            // stores false.
            if(result != PrefUtils.getBoolean(mContext, "banner_screen_changeed", true)){
            	if(bannerAd != null){
            		bannerAd.cancelPendingRefresh();
            		bannerAd = null;
            		PrefUtils.putBoolean(mContext, "banner_screen_changeed", result);
            		Logger.debug(logTag, "");
            	}
            }
            
            if (bannerAd == null) {
				Logger.debug(logTag, "");
				// A null listener is replaced by one that only logs each callback.
				if(listener == null){
					bannerAd = new BannerAd(mContext, "1",rootView,new MobShowListener() {
						
						@Override
						public void onHlgReady() {
							
							Logger.info(logTag, "bannerAd--onAdReady");
						}
						
						@Override
						public void onHlgPresent() {
							
							Logger.info(logTag, "bannerAd--onAdPresent");
						}
						
						@Override
						public void onHlgFailed(String arg0) {
							
							Logger.info(logTag, "bannerAd--onAdFailed");
						}
						
						@Override
						public void onHlgDismissed() {
							
							Logger.info(logTag, "bannerAd--onAdDismissed");
						}
						
						@Override
						public void onHlgClick() {
							
							Logger.info(logTag, "bannerAd--onAdClick");
						}
					});
				}else{
					bannerAd = new BannerAd(mContext, "1", rootView, listener);
				}
			}
              // Runs on either the newly built or the kept banner.
              bannerAd.reload();
        }
        
		
	}
	
	
	/**
	 * Same flow as showBanner, but it uses the current activity as the context, always attaches
	 * the logging listener and reloads with reloadWithType(requestType).
	 */
	private static void showBannerWithType(int requestType){
		if(!isInitialized()){
			return;
		}
		//在显示banner中做一次判断，如果当前横竖屏发生变化，则需要重新初始化bander
        Activity curActivity = ActivityUtils.getCurrentActivity();
        if (curActivity == null) {
            Logger.debug(logTag, "currentActivity为空");
        } else {
            Logger.debug(logTag, "currentActivity不为空");
            ViewGroup rootView = ActivityUtils.getViewGroup(curActivity);
            if(rootView == null){
            	return;
            }
            boolean result = ScreenUtils.isPortrait(curActivity);
            if(result != PrefUtils.getBoolean(curActivity, "banner_screen_changeed", true)){
            	if(bannerAd != null){
            		bannerAd.cancelPendingRefresh();
            		bannerAd = null;
            		PrefUtils.putBoolean(curActivity, "banner_screen_changeed", result);
            		Logger.debug(logTag, "");
            	}
            }
            
            if (bannerAd == null) {
				Logger.debug(logTag, "");
				bannerAd = new BannerAd(curActivity, "1", rootView, new MobShowListener() {
					
					@Override
					public void onHlgReady() {
						
						Logger.info(logTag, "bannerAd--onAdReady");
					}
					
					@Override
					public void onHlgPresent() {
						
						Logger.info(logTag, "bannerAd--onAdPresent");
					}
					
					@Override
					public void onHlgFailed(String arg0) {
						
						Logger.info(logTag, "bannerAd--onAdFailed");
					}
					
					@Override
					public void onHlgDismissed() {
						
						Logger.info(logTag, "bannerAd--onAdDismissed");
					}
					
					@Override
					public void onHlgClick() {
						
						Logger.info(logTag, "bannerAd--onAdClick");
					}
				});
			}
              bannerAd.reloadWithType(requestType);
        }
        
		
	}
	
	
	/**
	 * Builds a new FullScreenAd on each call and replaces the previous field; with no current
	 * activity it returns before creating one.
	 */
	private static void showInterstitial(MobShowListener listener){
		if(!isInitialized()){
			return;
		}
		
		  Activity curActivity = ActivityUtils.getCurrentActivity();
          if (curActivity == null) {
              Logger.debug(logTag, "currentActivity为空");
              return;
          } else {
              Logger.debug(logTag, "currentActivity不为空");
              fullScreenAd = 
                      new FullScreenAd(curActivity, "2", true);
              if(listener == null){
            	  fullScreenAd.setListener(new MobShowListener() {
  					
  					@Override
  					public void onHlgReady() {
  						
  						Logger.info(logTag, "interstitialAd--onAdReady");
  					}
  					
  					@Override
  					public void onHlgPresent() {
  						
  						Logger.info(logTag, "interstitialAd--onAdPresent");
  					}
  					
  					@Override
  					public void onHlgFailed(String arg0) {
  						
  						Logger.info(logTag, "interstitialAd--onAdFailed");
  					}
  					
  					@Override
  					public void onHlgDismissed() {
  						
  						Logger.info(logTag, "interstitialAd--onAdDismissed");
  					}
  					
  					@Override
  					public void onHlgClick() {
  						
  						Logger.info(logTag, "interstitialAd--onAdClick");
  					}
  				});
              }else{
              	fullScreenAd.setListener(listener);
              }
              fullScreenAd.load();
          }
      }
	
	/**
	 * Like showInterstitial, but it always uses the logging listener and loads with
	 * loadWithType(requestType).
	 */
	private static void showInterstitialWithType(int requestType){
		if(!isInitialized()){
			return;
		}
		
		  Activity curActivity = ActivityUtils.getCurrentActivity();
          if (curActivity == null) {
              Logger.debug(logTag, "currentActivity为空");
              return;
          } else {
              Logger.debug(logTag, "currentActivity不为空");
              fullScreenAd = new FullScreenAd(curActivity, "2", true);
              fullScreenAd.setListener(new MobShowListener() {
					
					@Override
					public void onHlgReady() {
						
						Logger.info(logTag, "interstitialAd--onAdReady");
					}
					
					@Override
					public void onHlgPresent() {
						
						Logger.info(logTag, "interstitialAd--onAdPresent");
					}
					
					@Override
					public void onHlgFailed(String arg0) {
						
						Logger.info(logTag, "interstitialAd--onAdFailed");
					}
					
					@Override
					public void onHlgDismissed() {
						
						Logger.info(logTag, "interstitialAd--onAdDismissed");
					}
					
					@Override
					public void onHlgClick() {
						
						Logger.info(logTag, "interstitialAd--onAdClick");
					}
           });
              fullScreenAd.loadWithType(requestType);
          }
      }
	
	/**
	 * Public entry fixed to request type 1; adsType is passed on as the style that show receives.
	 */
	public static void initFloatingWindow(Context context,MobShowListener listener,String adsType){
		showInterstitialAd(context, listener, adsType, 1);
	}
		//显示悬浮窗广告
	private static void showInterstitialAd(Context mContext, MobShowListener listener,String style,int requestType) {
		// Returns without showing on a null context, before init, or when push display is
		// disabled, checked in that order.
		if(mContext == null){
			
			return;
		}
		
		if(!isInitialized()){
			
			return;
		}
		
		//如果不允许展示
		if(!PushHelper.isPushEnabled(mContext)){
			Logger.debug(logTag, "");
			return;
		}
		Logger.debug(logTag, "initFloatingWindow:" + style);
        // A single InterstitialAd is created lazily and reused; only the listener and style change
        // on each show.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(mContext, true);
        }
	    // A null listener gets a logging-only one, as in the other show paths.
	    if(listener == null){
			interstitialAd.show(requestType,style,new MobShowListener() {
				
				@Override
				public void onHlgReady() {
					Logger.info(logTag, "interstitialAd--onAdReady");
				}
				
				@Override
				public void onHlgPresent() {
					Logger.info(logTag, "interstitialAd--onAdPresent");
				}
				
				@Override
				public void onHlgFailed(String arg0) {
					Logger.info(logTag, "interstitialAd--onAdFailed");
				}
				
				@Override
				public void onHlgDismissed() {
					Logger.info(logTag, "interstitialAd--onAdDismissed");
				}
				
				@Override
				public void onHlgClick() {
					Logger.info(logTag, "interstitialAd--onAdClick");
				}
			});
		}else{
			interstitialAd.show(requestType, style, listener);
		}
            
      }
	
	
	/**
	 * Builds a new SplashAd of type "3" on each call, using the passed context and the current
	 * activity's root view; with no activity it only logs.
	 */
	private static void showSplash(Context mContext, MobShowListener listener){
		if(!isInitialized()){
			return;
		}
		
		Activity curActivity = ActivityUtils.getCurrentActivity();
        if (curActivity == null) {
            Logger.debug(logTag, "currentActivity为空");

        } else {
            Logger.debug(logTag, "currentActivity不为空");
            ViewGroup rootView = ActivityUtils.getViewGroup(curActivity);
            if(rootView == null){
            	return;
            }
            if(listener == null){
            	splashAd = new SplashAd(mContext, rootView, new MobShowListener() {
						
						@Override
						public void onHlgReady() {
							
							Logger.info(logTag, "splashAd--onAdReady");
						}
						
						@Override
						public void onHlgPresent() {
							
							Logger.info(logTag, "splashAd--onAdPresent");
						}
						
						@Override
						public void onHlgFailed(String arg0) {
							
							Logger.info(logTag, "splashAd--onAdFailed");
						}
						
						@Override
						public void onHlgDismissed() {
							
							Logger.info(logTag, "splashAd--onAdDismissed");
						}
						
						@Override
						public void onHlgClick() {
							
							Logger.info(logTag, "splashAd--onAdClick");
						}
					},"3");
            }else{
            	splashAd = new SplashAd(mContext, rootView, listener, "3");
            }
            splashAd.reload();
            
        }
	}
	
	
	/**
	 * Same as showSplash, but it always uses the logging listener and reloads with
	 * reloadWithType(requestType).
	 */
	private static void showSplashWithType(Context mContext, int requestType){
		if(!isInitialized()){
			return;
		}
		Activity curActivity = ActivityUtils.getCurrentActivity();
        if (curActivity == null) {
            Logger.debug(logTag, "currentActivity为空");

        } else {
            Logger.debug(logTag, "currentActivity不为空");
            ViewGroup rootView = ActivityUtils.getViewGroup(curActivity);
            if(rootView == null){
            	return;
            }
            splashAd = new SplashAd(mContext, rootView, new MobShowListener() {
				
				@Override
				public void onHlgReady() {
					
					Logger.info(logTag, "splashAd--onAdReady");
				}
				
				@Override
				public void onHlgPresent() {
					
					Logger.info(logTag, "splashAd--onAdPresent");
				}
				
				@Override
				public void onHlgFailed(String arg0) {
					
					Logger.info(logTag, "splashAd--onAdFailed");
				}
				
				@Override
				public void onHlgDismissed() {
					
					Logger.info(logTag, "splashAd--onAdDismissed");
				}
				
				@Override
				public void onHlgClick() {
					
					Logger.info(logTag, "splashAd--onAdClick");
				}
			},"3");
            splashAd.reloadWithType(requestType);
            
        }
		
	}
	
	
	 /**
     * 初始化时获取配置数据，失败时重试一次
     */
    static final class ConfigRequestCallback implements HttpCallback {
        private Context context;
        /**
         * Allows exactly one re-request after a failed response for this callback instance.
         */
        private boolean retryOnFailure = true;

        public ConfigRequestCallback(Context context) {
            this.context = context;
        }

		@Override
	    public void onResponse(int code, String value) {
	        // Code 0 counts as success: the body is parsed into settings, self polling always
	        // starts, and user polling starts only when TASK_IS_REQUEST was set by initSdk. Any
	        // exception is caught and logged, so the steps after the failing one are skipped.
	        if (code == 0) {
	            try {
	                ResponseParser.parse(context, value);
	                PushHelper.startSelfPolling(context, 0 , true);
	                if(FenberixMobConstants.TASK_IS_REQUEST){
	                	PushHelper.startUserPolling(context,0, true);
	                }
	                Logger.debug(logTag, "notify");
	            } catch (Exception e) {
	            	Logger.debug(logTag, "exception");
	                e.printStackTrace();
	            }
	        } else {
	            // Example: the first failure sends one more request and clears the flag; a second
	            // failure finds it false and stops.
	            if (retryOnFailure) {
	            	Logger.debug(logTag, "");
	                requestConfig();
	                retryOnFailure = false;
	            }
	        }
	    }

	    public void requestConfig() {
	        // Passes this instance as the callback so the response returns to onResponse; the ""
	        // and 2 arguments are used as they stand.
	        MobsHttpApi.requestMobs(context, "",this, 2);
	    }
    }
    
    
    /**
     * 设置 banner 轮询开关
     */
    public static void setBannerCycleOn(Context context, boolean flag){
    	// Stores the flag under the BANNER_CYCLE_IS_ON preference key.
    	PrefUtils.putBoolean(context,FenberixMobConstants.BANNER_CYCLE_IS_ON,flag);
    }
    
    /**
     * 设置轮询时间间隔，保存为毫秒
     * @param context
     * @param minutes 单位分钟，小于等于0时默认30分钟
     */
    public static void setBannerInterval(Context context, int minutes){
    	// A null context stores nothing.
    	if(context == null){
    		return;
    	}
    	// Example: 5 minutes stores 300,000 ms, while 0 or -3 become 30 and store 1,800,000 ms.
    	// The product is computed in int before it is widened to long, so values up to 35,791
    	// minutes fit.
    	if(minutes <= 0){
    		minutes = 30;
    	}
    	PrefUtils.putLong(context, "BANNER_INTERVAL_MILLS", minutes * 1000 * 60); 
    }
    
    /*
     * 释放不必要的资源
     */
    
    public static void onDestory(){
    	Logger.debug(logTag, "onDestory");
    	// Every step is guarded by appContext, so a call before init or a second call does
    	// nothing.
    	if(appContext != null){
    		//取消自身轮询定时器
    		//如果当前任务开启着，需要关闭
    		AlarmScheduler.cancelAlarm(appContext, "self_polling_broadcast_action");
			// Each alarm is cancelled before its receiver is unregistered; a receiver is
			// unregistered only when its start flag is set and the receiver is non-null.
			if(FenberixMobConstants.SELF_IS_START && PushHelper.selfReceiver != null){
				Logger.debug(logTag,"");
				appContext.unregisterReceiver(PushHelper.selfReceiver);
				PushHelper.selfReceiver = null;
				FenberixMobConstants.SELF_IS_START = false;
			}
			
		// 取消用户轮询
			AlarmScheduler.cancelAlarm(appContext, "user_broadcast_action");
			if(FenberixMobConstants.USER_IS_START && PushHelper.userReceiver != null){
				Logger.debug(logTag,"");
				appContext.unregisterReceiver(PushHelper.userReceiver);
				PushHelper.userReceiver = null;
				FenberixMobConstants.USER_IS_START = false;
			}
			
			// Called on every run of the release path, whatever the polling flags are.
			PushHelper.stopSetBroadcast(appContext);
			
			if(installReceiver != null){
				Logger.debug(logTag, "");
				appContext.unregisterReceiver(installReceiver);
				installReceiver = null;
			}
			
		//释放资源
			if(bannerAd != null){
				// Stops the banner's scheduled refresh before the field is cleared below.
				bannerAd.cancelPendingRefresh();
			}
			
		//下载释放资源
			DownloadUtil.cancelTimer();
			// These static calls close any dialogs or ad views that are still open.
			BannerView.dismissDialog();
			InterstitialAdDialog.dismissCurrentDialog();
			HlgAdView.dismissDialog();
			InterstitialAd.release();
			HlgAdViewManager.dismissAll();
			// Receiver references are cleared even when they were not unregistered above;
			// isSdkReady is not changed here.
			PushHelper.selfReceiver = null;
			PushHelper.userReceiver = null;
			PushHelper.setReceiver = null;
			appContext = null;
			FenberixMobConstants.mContext = null;
			bannerAd = null;
			splashAd = null;
			interstitialAd = null;
			fullScreenAd = null;
    	}
    }
    
    
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class. Each
	 * message must carry a Context in obj for the cast; any other what value is ignored.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_SELF:
				showRandomAd((Context)msg.obj, true);
				break;
			case WHAT_USER:
				showRandomAd((Context)msg.obj, false);
				break;
			default:
				break;
			}
		};
	};

}
