// Stand-in for the WeChat SDK's PayReq (a payment service, not rebuilt here): the payment request with the
// members this project sets. No payment ever succeeds.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
