// Stand-in for the WeChat SDK's BaseReq (a sign-in, pay and share service, not rebuilt here): the common
// type of the requests handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
