// Stand-in for the WeChat SDK's IWXAPI (a sign-in, pay and share service, not rebuilt here): only the
// members this project calls. No WeChat app ever answers, so no login or payment succeeds.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
