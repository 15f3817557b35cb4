package com.fenberix.hlg.listener;

/**
 * 广告展示回调
 */
public interface MobShowListener {

	/** 广告数据已取得 */
	void onHlgReady();

	/** 广告已展示 */
	void onHlgPresent();

	/** 广告加载或展示失败 */
	void onHlgFailed(String reason);

	/** 广告已关闭 */
	void onHlgDismissed();

	/** 广告被点击 */
	void onHlgClick();
}
