/*
 * Downloads an APK on a background thread and relays progress through a Handler on the thread that
 * created the instance. When a progress message reaches 100%, it makes the file readable to
 * others, opens the installer, posts a notification, records the download in DownloadDao and
 * schedules an install check 30 minutes later. start() deletes any earlier file of the same name
 * and runs a DownloadTask, whose FileDownloader reports through a listener that posts MSG_PROGRESS
 * messages. DownloadHandler computes the percentage from the totalSize that the task stored. The
 * delayed InstallCheckTask runs on one static Timer shared by all instances, and if the file still
 * exists but the package is not installed, it sends a SHOW2 report and opens the installer again.
 */
package com.fenberix.hlg.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.download.DownloadListener;
import com.fenberix.hlg.download.DownloadNotifier;
import com.fenberix.hlg.download.FileDownloader;
import com.fenberix.hlg.download.dao.DownloadDao;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.protocols.bd.DownloadRecord;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class DownloadUtil {
	private static final String TAG = "DownloadUtil";
	private String packageName;
	private String apkName;
	/**
	 * This value is passed to FileDownloader. It stays 3 because the constructor's retryCount
	 * argument is not stored.
	 */
	private int retryCount = 3;
	private String downloadUrl;
	/**
	 * The timer is static, so pending install checks from every instance share it, and cancelTimer
	 * clears all of them.
	 */
	private static Timer installTimer;
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so instances must be
	 * created on a thread that has one, such as the main thread.
	 */
	Handler handler = new DownloadHandler();
	private final static int MSG_FAILED = 0;
	private final static int MSG_START = 1;
	private final static int MSG_PROGRESS = 2;
	/**
	 * The download thread writes this field and the handler thread reads it as the divisor for the
	 * progress percentage.
	 */
	private int totalSize;
	private int progress;
	private String resolvedName;
	private Context context;
	private String mobId;
	private String source;
	private String mobsType;
	private DownloadTask task;
	private DownloadNotifier notifier;

	public DownloadUtil() {
	}
	
	
	/**
	 * A cancelled Timer cannot schedule tasks, so the field is nulled to let the next completed
	 * download create a new one.
	 */
	public static void cancelTimer() {
		if (installTimer != null) {
			Logger.info(TAG, "timer--cancel");
			installTimer.cancel();
			installTimer = null;
		}
	}
	
	
	public DownloadUtil(String downloadUrl,String apkName,String packageName,int retryCount,Context context,String mobsType,String mobId,String source){
		this.mobId = mobId;
		this.mobsType = mobsType;
		this.source = source;
		this.downloadUrl = downloadUrl;
		this.apkName = apkName;
		this.packageName = packageName;
		this.context = context;
		// The notifier stays null when unsupported, and every use checks for null first.
		if (DownloadNotifier.isSupported()) {
			this.notifier = new DownloadNotifier(context);
		}
	}
	

	private void startDownloadTask(String downloadUrl, File saveDir) {
		task = new DownloadTask(downloadUrl, saveDir, apkName);
		new Thread(task).start();
	}

	private void stopTask() {
		if (task != null) {
			task.cancel();
		}
	}
	
	private static String getApkDir() {

		File apkDir = new File(FenberixMobConstants.apk_path);
		if (!apkDir.exists()) {
			apkDir.mkdirs();
		}
		return apkDir.getAbsolutePath();
	}

	
	/**
	 * 删除旧的apk后开始下载
	 */
	public void start() {
		final File saveDir = new File(FenberixMobConstants.apk_path);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		
		// If apkName is empty, the file is saved as <packageName>.apk.
		if (TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(packageName)) {
			apkName = packageName;
		}
		
		String apkPath = new File(saveDir.getAbsolutePath(), apkName + ".apk").getAbsolutePath();
		
		Logger.info(TAG, "apkName:" + apkPath);
		
		File fullApkFileName = new File(saveDir.getAbsolutePath(), apkName + ".apk");

		// The old file is deleted so that the download writes a fresh file rather than reusing a
		// leftover one.
		if (fullApkFileName.exists()) {
			fullApkFileName.delete();
			Logger.verbose(TAG, "删除apk：" + apkName);
		}
		
		Logger.verbose(TAG, "开始下载...");
		
		startDownloadTask(downloadUrl,saveDir);
	}
	

	private void stopDownload() {
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * 下载的异步任务线程
	 */
	final class DownloadTask implements Runnable {
		private String url;
		private File file;
		private FileDownloader downloader;
		private String fileName;

		/**
		 * saveDir is a directory. The file name inside it comes from apkName.
		 */
		public DownloadTask(String url, File saveDir, String apkName) {
			this.url = url;
			this.file = saveDir;
			this.fileName = apkName;

		}

		public void cancel() {
			if (downloader != null)
				downloader.cancel();
		}

		@Override
		public void run() {

			try {
				

				// This runs on the worker thread started by startDownloadTask, so FileDownloader's
				// setup and network work stay off the handler's thread.
				downloader = new FileDownloader(context, url, file, retryCount, fileName, packageName);

				resolvedName = downloader.getFileName();
				
				if (TextUtils.isEmpty(resolvedName) || resolvedName.equals(".apk")) {
					fileName = packageName;
				}
				
				// This must be set before download() starts, because the handler divides each
				// reported size by it.
				totalSize = downloader.getFileSize();
				
				Logger.info(TAG, resolvedName  + "==" + totalSize);
				
				downloader.download(listener);
				
			} catch (Exception e) {
				Logger.info(TAG, "文件下载失败1:" + resolvedName);
				e.printStackTrace();
				
				// A failure only dismisses the notifier on the handler thread. No retry or report
				// follows.
				handler.sendEmptyMessage(MSG_FAILED);
			}

		}

		private DownloadListener listener = new DownloadListener() {
			@Override
			public void onStart() {

				if (notifier != null) {
					notifier.dismiss();
				}
			}

			@Override
			public void setProgress(int percent) {

			}

			/**
			 * 把下载进度交给handler处理
			 * 
			 * @param downloadSize
			 *            已下载大小
			 * @param fileSize
			 *            格式化后的文件大小
			 * @param filePath
			 *            下载的文件路径
			 */
			@Override
			public void onUpdate(int downloadSize, String fileSize, String filePath) {

				// This runs on the download thread, so the values are packed into a Bundle and the
				// UI work is handed to the handler.
				Message msg = new Message();
				msg.what = MSG_PROGRESS;

				Bundle data = new Bundle();
				data.putInt("size", downloadSize);
				data.putString("fomartSize", fileSize);
				data.putString("filePath", filePath);
				msg.setData(data);
				handler.sendMessage(msg);

			}

			/**
			 * 下载出错时删除正在下载的apk
			 */
			@Override
			public void onException(int error, String filePath) {
				Logger.info(TAG, "下载失败:" + resolvedName + " error:" + error + " filePath:" + filePath);
				
				// The partial file at filePath is deleted, so a later start() begins from nothing.
				File apk = new File(filePath);
				
				if (apk.exists()) {
					Logger.verbose(TAG, "下载出问题,删除重下:" + resolvedName);
					apk.delete();
				}
				
			}

		};

	}

	
	public final class InstallCheckTask extends TimerTask {
		
		private Context context; 
		private String pkgName;
		private String source;
		private String mobId;
	    private String apkPath;
	    /**
	     * This is the default for the retries sent with the SHOW2 report. It stays 2 if parsing
	     * mobsType below throws.
	     */
	    private int installRetries = 2;
	    
		 public InstallCheckTask(Context context, String pkgName, String apkPath, String source, String mobId) {
			super();
			this.source = source;
			this.mobId = mobId;
			this.context = context;
			this.pkgName = pkgName;
			this.apkPath = apkPath;
		}

	

		@Override
		public void run() {
			 Logger.info(TAG, "进入timerTask");
			 // A missing context, package name or path skips the check entirely, and the task logs
			 // nothing beyond its entry line.
			 if (context != null && !TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(apkPath)) {
				 try {
					 File file = new File(apkPath);
					    if (file.exists()) {
					     // If the package is already installed, the check only logs. Otherwise it
					     // reports SHOW2 and opens the installer again.
					     if (ApkInstaller.isInstalled(context, pkgName)) {
					      Logger.info(TAG, "已经被安装：" + pkgName);
					     } else {
					      Logger.info(TAG, "未安装：" + pkgName);
					      try {
					    	  installRetries = Integer.parseInt(mobsType);
					      }catch (Exception e) {
							e.printStackTrace();
					      }
					      MobsHttpApi.reportShow2(context, source, mobId, installRetries);
					      ApkInstaller.install(context, new File(apkPath));
					     }
					     
					    } else {
					     Logger.info(TAG, "文件已被删除");
					    }
				 } catch (Exception e) {
					e.printStackTrace();
				 }
			 }
			 
		}
	}

	
	@SuppressLint("HandlerLeak")
	final class DownloadHandler extends Handler {
		private InstallCheckTask installTask;

		@Override
		public void handleMessage(Message msg) {


			switch (msg.what) {
			case MSG_FAILED:
				if (notifier != null) {
					notifier.dismiss();
				}
				
				
				break;
			case MSG_PROGRESS:
				Bundle data = msg.getData();

				int size = data.getInt("size");

				String filePath = data.getString("filePath");

				// The division is done in double before scaling, so that integer division does not
				// truncate. For example, 5,242,880 of 10,485,760 bytes gives 0.5*100 = 50. Only a
				// result of exactly 100 runs the completion block below.
				int progress = (int) (((double) size / totalSize) * 100);
				
					if (TextUtils.isEmpty(apkName) || apkName.equals(".apk")) {
						apkName = packageName;
					}
					
					if (progress == 100) {
					
						Logger.info(TAG, "下载成功：" + filePath + "filePath++" + apkName);
						
						Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
		    	
						if (DownloadNotifier.isSupported() && notifier != null) {
							notifier.dismiss();
						}
						
						//使所有的用户可读
						try {
				            // waitFor makes the permission change finish before the installer is
				            // handed the file.
				            String[] command = { "chmod", "644", filePath };
				            Runtime runtime = Runtime.getRuntime();
				            Process chmod = runtime.exec(command);
				            chmod.waitFor();
				            chmod.destroy();
				        } catch (IOException | InterruptedException e) {
				            e.printStackTrace();
				        }
				  
												
						ApkInstaller.install(context, new File(filePath));
						
						FileNotifier fileNotifier = new FileNotifier(context);
						
				     	fileNotifier.showNotification(context, filePath, apkName);
				     		
				     	// The check is queued on the shared timer to run once, 30 minutes after
				     	// completion.
				     	installTask = new InstallCheckTask(context, packageName, filePath, mobId, source);
				     	
				     	// A new timer is created only when none exists or cancelTimer has
				     	// discarded the previous one.
				     	if (installTimer == null) {
				     		installTimer = new Timer();
				     	}
				     	
				     	/*安装后30分钟判断是否安装*/
				     	installTimer.schedule(installTask, 30 * 60 * 1000);
				        
				        //数据库
				     	DownloadDao dao = new DownloadDao(context);
				     	
				     	// An existing record for the package only has its mobId updated, and a new
				     	// package gets a full DownloadRecord. Both branches return, so
				     	// super.handleMessage is skipped on completion.
				     	if (dao.exists(packageName)) {
				     		Logger.info(TAG, "之前下载过");
				     		dao.update(packageName, mobId);
				     		return;
				     	} else {
				     		Logger.info(TAG, "第一次下载");
				     		DownloadRecord record = new DownloadRecord();
				     		record.setSource(source);
				     		record.setApkName(apkName);
				     		record.setDownloadTime(System.currentTimeMillis() + "");
				     		record.setDownloadUrl(downloadUrl );
				     		record.setPackageName(packageName);//包名
				     		record.setMobId(mobId);
				     		record.setMobsType(mobsType);
					     	dao.insert(record);
					     	return;
				     	}
					}
								
				break;
			default:
				break;
			}
			// This is reached for failures and for progress updates below 100.
			super.handleMessage(msg);
		}
	}
}
