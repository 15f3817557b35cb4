/*
 * Static entry points, called from Lua through the Cocos2d-x bridge, that reach the running
 * AppActivity for the clipboard, network state, battery level, exiting, and WeChat login, payment
 * and sharing. Calls that answer Lua store a Lua function id in the shared _luaFunctionId.
 * sendMsgTolua later passes a string to that id on the GL thread. getCopy replies through
 * _instense, so the singleton must exist before it runs, and initUtilsCall creates it.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;

import cn.com.kypj.utils.Util;
import cn.com.kypj.xcsg.R;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class UtilsCall {
    private static UtilsCall _instense;
    /**
     * Single slot for the Lua callback of the latest getCopy, wchatLogin or shearLink call. A
     * later call overwrites it, so a reply goes to whichever id is stored when sendMsgTolua's task
     * runs.
     */
    private static int _luaFunctionId;

    public static UtilsCall getInstance(){
        if(_instense==null){
            _instense = new UtilsCall();
        }
        return _instense;
    }

    public static void  initUtilsCall(){getInstance();}

    public static void exitGame(){
        AppActivity.getInstance().exitGame();
    }

    public static void setCopy(final String content){
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb =(ClipboardManager)AppActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
            }
        });
    }

    /**
     * The clipboard is read on the UI thread. The text is wrapped as {"value": text} and the JSON
     * string goes to the Lua callback. A JSON failure is only logged, and Lua then gets no reply.
     */
    public static void getCopy(final int callBackFun){
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _luaFunctionId = callBackFun;
                ClipboardManager cmb =(ClipboardManager)AppActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                try{
                    JSONObject obj  = new JSONObject();
                    obj.put("value",cmb.getText());
                    _instense.sendMsgTolua(obj.toString());
                }catch (Exception e){
                    System.err.println("ExtensionMessageError:::::::: getCopy ");
                }
            }
        });
    }

    public static int getNetStatus(){
        return  AppActivity.getInstance().getNetStatus();
    }

    public static int getBatteryValue( ){
        return  AppActivity.getInstance().getElectricQuantity();
    }
    /**
     * gameName travels as the auth request's state. When WeChat is not installed, nothing is sent
     * and the stored callback id stays unchanged.
     */
    public static void wchatLogin(String gameName, String scope, int callBackFun) {
        if(checkWchtInstall()){
            SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            req.state = gameName;
            _luaFunctionId = callBackFun;
            AppActivity.getWXAPI().sendReq(req);
        }
    }

    /**
     * Returns false when WeChat is not installed, and the callers then skip their request.
     */
    private static boolean checkWchtInstall(){
        boolean installed = true;
        if (!AppActivity.getWXAPI().isWXAppInstalled()) {
            try{
                JSONObject obj  = new JSONObject();
                obj.put("cmd","WCHAT_ERROR");
                obj.put("data","WECHAT_NOT_IINSTALL");
            }catch (Exception e){
                System.err.println("ExtensionMessageError:::::::: wchatLogin ");
            }
            installed =  false;
        }
        return    installed;
    }

    /**
     * Sent without an install check. mch_id fills partnerId and prepay fills prepayId, while the
     * package value is fixed.
     */
    public static void wchatPay(String appId,String nonce_str,String sign,String timeStamp,String prepay,String mch_id) {
        PayReq request = new PayReq();
        request.appId              = appId;
        request.partnerId          = mch_id;
        request.prepayId           = prepay;
        request.packageValue       = "Sign=WXPay";
        request.nonceStr           = nonce_str;
        request.timeStamp          = timeStamp;
        request.sign               = sign;
        AppActivity.getWXAPI().sendReq(request);
    }

    public static void shearLink(String path,String title,String description,int scene,int callBackFun){
        if(checkWchtInstall()){
            _luaFunctionId = callBackFun;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = path;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            // The launcher icon, scaled to 120 by 120, becomes the link's thumbnail. The full-size
            // bitmap is recycled only after the scaled copy exists.
            Bitmap thumb = BitmapFactory.decodeResource(AppActivity.getInstance().getResources(), R.mipmap.ic_launcher);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
            thumb.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current milliseconds are appended to "webpage" so that each request gets its own
            // transaction string.
            req.transaction = "webpage"+System.currentTimeMillis();
            req.message = msg;

            // Scene 1 posts to Timeline, and any other value, 0 included, sends to a chat session.
            if(scene == 1)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            else
                req.scene = SendMessageToWX.Req.WXSceneSession;
            AppActivity.getWXAPI().sendReq(req);
        }
    }

    /**
     * No callback id is taken, so Lua gets nothing back. Any exception, such as when the file at
     * path can't be decoded, is caught and printed, and then nothing is sent.
     */
    public static void shareScene(String path,String title,String description,int scene) {
        try {
            if(checkWchtInstall() ){
                Bitmap bmp = BitmapFactory.decodeFile(path);
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage  msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "img"+ System.currentTimeMillis();
                req.message = msg;

                if(scene == 1)
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                else
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                AppActivity.getWXAPI().sendReq(req);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lua runs on the GL thread, so the call is posted there. The id is read when the task runs,
     * not when it is posted.
     */
    public void sendMsgTolua(final String msg){
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaFunctionId,msg);
            }
        });
    }
}
