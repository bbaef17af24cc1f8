package com.xiaomi.d.aclient.share.share.wechat;

import static com.xiaomi.d.aclient.share.entity.ShareConstants.SHARE_WAY_MINIPROGRAM;
import static com.xiaomi.d.aclient.share.entity.ShareConstants.SHARE_WAY_MUSIC;
import static com.xiaomi.d.aclient.share.entity.ShareConstants.SHARE_WAY_PIC;
import static com.xiaomi.d.aclient.share.entity.ShareConstants.SHARE_WAY_TEXT;
import static com.xiaomi.d.aclient.share.entity.ShareConstants.SHARE_WAY_WEBPAGE;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.share.entity.IShareExecutor;
import com.xiaomi.d.aclient.share.entity.ShareConfig;
import com.xiaomi.d.aclient.share.entity.ShareContent;
import com.xiaomi.d.aclient.share.utils.ShareBitmapUtil;
import com.xiaomi.d.aclient.share.utils.ShareUtil;

/**
 * Sends ShareContent to WeChat. The message kind comes from shareContent.getShareWay(), and the
 * shareWay argument becomes req.scene.
 */
public class WeChatShareExecutor implements IShareExecutor {

    private Context mContext;

    private String mWeChatAppId;

    private IWXAPI mIWXAPI;

    /**
     * Share Type :Session
     */
    public static final int WEIXIN_SHARE_TYPE_SESSION = 0;
    /**
     * Share Type :TimeLine
     */
    public static final int WEIXIN_SHARE_TYPE_TIMELINE = 1;

    private static final int THUMB_SIZE_MINI = 128 * 1024;
    /**
     * Upper bound in bytes for thumbData: 32 * 1024 = 32768. creatBitmapByWidth shrinks the image
     * until its encoding is below this.
     */
    private static final int THUMB_SIZE_WX = 32 * 1024;

    /**
     * With an empty app id from ShareConfig, init() is skipped and mIWXAPI stays null.
     */
    public WeChatShareExecutor(Context context) {
        mContext = context;
        mWeChatAppId = ShareConfig.getInstance().getWechatAppId();
        if (!TextUtils.isEmpty(mWeChatAppId)) {
            init();
        }
    }

    private void init() {
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, mWeChatAppId, true);
        // Registers the app id with WeChat before any sendReq call is made.
        mIWXAPI.registerApp(mWeChatAppId);
    }

    @Override
    public void share(ShareContent shareContent, int shareWay) {
        // Checked first, so a device without WeChat gets a toast and no request is built.
        if (mIWXAPI == null || !mIWXAPI.isWXAppInstalled()) { // no app id: no WeChat to share to
            ToastUtil.showToast(mContext, mContext.getString(R.string.toast_uninstall_wx));
            return;
        }

        // Dispatch uses the content's own kind, and shareWay is only passed through as the scene.
        // Kinds not listed here do nothing.
        switch (shareContent.getShareWay()) {
            case SHARE_WAY_TEXT:
                shareText(shareContent, shareWay);
                break;

            case SHARE_WAY_PIC:
                // No bitmap is passed here, so picture and web-page shares fall back to
                // getImageUrl().
                sharePicture(null, shareContent, shareWay);

                break;

            case SHARE_WAY_WEBPAGE:
                shareWebPage(null, shareContent, shareWay);

                break;

            case SHARE_WAY_MUSIC:
                shareMusic(shareContent, shareWay);
                break;
            case SHARE_WAY_MINIPROGRAM:
                shareMiniProgram(null, shareContent, shareWay);
                break;
        }
    }

    /**
     * Overload for a caller-supplied bitmap, which takes priority over getImageUrl(). Text and
     * music kinds do nothing here.
     */
    public void share(Bitmap bitmap, ShareContent shareContent, int shareWay) {
        if (mIWXAPI == null || !mIWXAPI.isWXAppInstalled()) { // no app id: no WeChat to share to
            ToastUtil.showToast(mContext, mContext.getString(R.string.toast_uninstall_wx));
            return;
        }

        int shareType = shareContent.getShareWay();
        switch (shareType) {
            case SHARE_WAY_PIC:
                sharePicture(bitmap, shareContent, shareWay);
                break;

            case SHARE_WAY_WEBPAGE:
                shareWebPage(bitmap, shareContent, shareWay);

                break;
            case SHARE_WAY_MINIPROGRAM:
                shareMiniProgram(bitmap, shareContent, shareWay);
                break;
        }
    }

    /**
     * mini program sharing is not supported; does nothing
     */
    private void shareMiniProgram(Bitmap bitmap, ShareContent shareContent, int shareWay) {
    }

    /**
     * share text content to WeChat
     *
     * @param shareContent
     * @param shareWay
     */
    private void shareText(ShareContent shareContent, int shareWay) {

        String txtContent = shareContent.getContent();
        WXTextObject txtObject = new WXTextObject();
        txtObject.text = txtContent;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = txtObject;
        msg.description = txtContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "share_text" prefix goes into the transaction id, so the request's kind can be
        // recognised from its transaction.
        req.transaction = ShareUtil.buildTransaction("share_text");
        req.message = msg;
        //0 WXSceneSession ,1 WXSceneTimeline，2 WXSceneFavorite，
        req.scene = shareWay;
        mIWXAPI.sendReq(req);
    }

    /**
     * music sharing is not supported; does nothing
     */
    private void shareMusic(ShareContent shareContent, int shareWay) {
    }

    /**
     * share Picture to WeChat
     *
     * @param shareContent
     * @param shareWay
     */
    private void sharePicture(Bitmap bitmap, ShareContent shareContent, int shareWay) {

        // Needs either a bitmap or an image URL. With neither, the method returns without sending.
        if (bitmap != null || !TextUtils.isEmpty(shareContent.getImageUrl())) {

            // Left without data here. The bitmap overload of sendShare replaces it with a
            // WXImageObject that holds the loaded image.
            WXImageObject imgObj = new WXImageObject();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareUtil.buildTransaction("share_picture");
            req.message = msg;
            //0 WXSceneSession ,1 WXSceneTimeline，2 WXSceneFavorite，
            req.scene = shareWay;

            if (bitmap != null) {
                // A ratio of 0 means no cropping, so the thumbnail is only shrunk to fit
                // THUMB_SIZE_WX.
                sendShare(bitmap, req, 0, THUMB_SIZE_WX);
            } else {
                sendShare(shareContent.getImageUrl(), req, 0, THUMB_SIZE_WX);
            }

        }

    }

    /**
     * share Web Page to WeChat
     *
     * @param shareContent
     * @param shareWay
     */
    private void shareWebPage(Bitmap bitmap, ShareContent shareContent, int shareWay) {

        // A web-page share also requires a thumbnail source. Without a bitmap or image URL,
        // nothing is sent.
        if (bitmap != null || !TextUtils.isEmpty(shareContent.getImageUrl())) {

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = shareContent.getURL();

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = shareContent.getTitle();
            msg.description = shareContent.getContent();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareUtil.buildTransaction("share_webpage");
            req.message = msg;
            req.scene = shareWay;

            if (bitmap != null) {
                sendShare(bitmap, req, 0, THUMB_SIZE_WX);
            } else {
                sendShare(shareContent.getImageUrl(), req, 0, THUMB_SIZE_WX);
            }

        }

    }

    /**
     * send share to WeChat with thumb url
     *
     * @param imageUrl  the thumb url
     * @param req
     * @param hw        the max height/width ratio of the thumb, 0 for no crop
     * @param thumbSize the max thumb size
     */
    private void sendShare(final String imageUrl, final SendMessageToWX.Req req, final float hw, final int thumbSize) {
        // The picture is downloaded on a thread of its own, never on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result still reaches the bitmap overload, which then sends the
                    // request without thumbData.
                    Bitmap image = ShareBitmapUtil.getBitmapFromUrl(imageUrl);
                    sendShare(image, req, hw, thumbSize);
                } catch (Exception exception) {
                }
            }
        }).start();
    }

    /**
     * send share to WeChat with thumb bitmap
     *
     * @param image     the thumb image
     * @param req
     * @param hw        the max height/width ratio of the thumb, 0 for no crop
     * @param thumbSize the max thumb size
     */
    private void sendShare(final Bitmap image, final SendMessageToWX.Req req, final float hw, final int thumbSize) {
        // Posted to the UI thread, also from the thread that downloads the picture, after the
        // current message returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (image != null) {
                        // Only picture shares carry the full image. Web-page shares keep their
                        // WXWebpageObject and get just the thumbnail.
                        if (req.message.mediaObject instanceof WXImageObject) {
                            req.message.mediaObject = new WXImageObject(image);
                        }

                        // The thumbnail bytes stay under thumbSize, which is the limit
                        // creatBitmapByWidth loops against.
                        req.message.thumbData = ShareBitmapUtil.creatBitmapByWidth(image, hw, thumbSize);
                    }
                    mIWXAPI.sendReq(req);
                } catch (Exception exception) {

                }
            }
        });
    }
}
