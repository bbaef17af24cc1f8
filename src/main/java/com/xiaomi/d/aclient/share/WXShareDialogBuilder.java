/*
 * Builds a bottom dialog whose panel offers actions for an image of a card view: send it to one of
 * two chat apps through an explicit activity, or save it to the device gallery. Callers chain the
 * setters and then call build(). build() checks the context and card view, fills in a default
 * title and target list, and wires the panel and a dismiss listener. The image is made lazily on
 * the first item click, from the supplied bitmap if it is still usable or else by drawing the card
 * view, and is cached in mShareBitmap. Dismissing the dialog recycles that cached bitmap, even one
 * passed in through setBitmap.
 */
package com.xiaomi.d.aclient.share;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.share.entity.ShareViewItem;
import com.xiaomi.d.aclient.share.share.wechat.WeChatShareExecutor;
import com.xiaomi.d.aclient.share.utils.FileTools;
import com.xiaomi.d.aclient.share.widget.BaseBottomDialog;
import com.xiaomi.d.aclient.share.widget.NewShareView;

import java.io.File;

/*
 * 带分享面板的图片分享（微信、米聊、保存到相册）
 */
public class WXShareDialogBuilder {
    /**
     * View drawn into the share image whenever no usable bitmap is cached; build() rejects null.
     */
    private View mCardView;
    /**
     * Cached share image, either from setBitmap or captured from mCardView; the builder recycles
     * it and clears it on dismiss, so a caller must not keep using a bitmap it hands over.
     */
    private Bitmap mShareBitmap;

    private Context mContext;
    private WeChatShareExecutor mWeChatExecutor;
    private String mShareTitle;
    /**
     * Set by build(); item clicks use it to close the panel after a successful action.
     */
    private BaseBottomDialog mDialog;
    private String mLogcode;
    /**
     * Panel entries in display order; build() replaces null or empty with WX, MILIAO, SAVE, and a
     * repeated entry gives a repeated item.
     */
    private ShareType[] mShareTypes;

    public WXShareDialogBuilder with(Context context) {
        this.mContext = context;
        return this;
    }

    public WXShareDialogBuilder setCardView(View card) {
        this.mCardView = card;
        return this;
    }

    /**
     * Optional: without it, or once it is recycled, the first item click captures mCardView
     * instead.
     */
    public WXShareDialogBuilder setBitmap(Bitmap bitmap) {
        this.mShareBitmap = bitmap;
        return this;
    }

    public WXShareDialogBuilder setShareTitle(String title) {
        this.mShareTitle = title;
        return this;
    }

    public WXShareDialogBuilder setShareTypes(ShareType[] types) {
        this.mShareTypes = types;
        return this;
    }

    public WXShareDialogBuilder setLogcode(String logcode) {
        this.mLogcode = logcode;
        return this;
    }

    /**
     * Validation and defaults run before the dialog is made, because createBottomView iterates
     * mShareTypes and reads mShareTitle without null checks.
     */
    public Dialog build() {
        if (this.mContext == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (this.mCardView == null) {
            throw new IllegalArgumentException("cardview is null");
        }
        if (TextUtils.isEmpty(mShareTitle)) {
            mShareTitle = "分享海报给好友吧";
        }
        if (mShareTypes == null || mShareTypes.length == 0) {
            mShareTypes = new ShareType[] {
                ShareType.WX, ShareType.MILIAO, ShareType.SAVE
            };
        }
        mWeChatExecutor = new WeChatShareExecutor(mContext);
        mDialog = new BaseBottomDialog(mContext) {

            @Override
            protected View createView(Context context) {
                // Each run of this callback builds a new panel from the builder's current title
                // and types.
                return createBottomView();
            }

            @Override
            protected void setUiBeforeShow() {
            }
        };
        // Recycling on dismiss frees the cached image and nulls the field, so a click after the
        // dialog is shown again captures the card view afresh.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                recycleBitmap();
            }
        });
        return mDialog;
    }

    private View createView() {
        return createBottomView();
    }

    /**
     * 创建底部分享面板
     */
    public View createBottomView() {
        // Public, but relies on build() having run: mShareTypes must be non-null, and mDialog must
        // be set for items to close the panel. One item is added per array entry, in array order.
        final NewShareView.Builder builder = new NewShareView.Builder();
        builder.with(mContext);
        builder.setTitleText(mShareTitle);
        for (int i = 0; i < mShareTypes.length; i++) {
            ShareType type = mShareTypes[i];
            switch (type) {
            case WX: {
                ShareViewItem item1 = new ShareViewItem(mContext.getResources().getString(
                        R.string.weichat_session), R.drawable.wx, new ShareViewItem.ShareViewCallback() {
                    @Override
                    public void onShareItemClick() {
                        // Null means the capture failed, e.g. a zero-size view; the panel stays
                        // open with a wait tip so the user can tap again.
                        Bitmap bt = getShareBitmap();
                        if (bt == null) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.tip_wait));
                        } else {
                            // The share runs before dismiss because dismissing recycles the
                            // bitmap, and share2WX must first have written it into the gallery.
                            share2WX(bt);
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
                    }
                });
                builder.addShareViewItem(item1);
            }
                break;
            case MILIAO: {
                ShareViewItem item4 = new ShareViewItem(mContext.getResources().getString(
                        R.string.mi_liao_txt), R.drawable.miliao,
                        new ShareViewItem.ShareViewCallback() {
                            @Override
                            public void onShareItemClick() {
                                Bitmap bt = getShareBitmap();
                                if (bt == null) {
                                    ToastUtil.showToast(mContext, mContext.getString(R.string.tip_wait));
                                } else {
                                    share2Miliao(bt);
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                }
                            }
                        });
                builder.addShareViewItem(item4);
            }
                break;
            case SAVE: {
                ShareViewItem item3 = new ShareViewItem(mContext.getResources().getString(
                        R.string.save_txt), R.drawable.icon_save,
                        new ShareViewItem.ShareViewCallback() {
                            @Override
                            public void onShareItemClick() {
                                Bitmap bt = getShareBitmap();
                                if (bt == null) {
                                    ToastUtil.showToast(mContext, mContext.getString(R.string.tip_wait));
                                } else {
                                    // The save runs before dismiss for the same reason: dismiss
                                    // recycles the bitmap passed here.
                                    saveBitmap(bt);
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                }
                            }
                        });
                builder.addShareViewItem(item3);
            }
                break;
            default:
                break;
            }
        }
        builder.setCancelEnable(false);
        return builder.build();
    }

    /**
     * Inserts the image into MediaStore to get a content URI string and sends it with ACTION_SEND
     * to a fixed activity of the MILIAO target; any exception, such as that activity being absent,
     * ends the share with no message.
     */
    private void share2Miliao(Bitmap shareBitmap) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            ComponentName comp = new ComponentName("com.xiaomi.channel",
                    "com.xiaomi.channel.share.ui.SystemShareActivity");
            intent.setComponent(comp);
            intent.setType("image/*");
            // insertImage also leaves a copy in the user's gallery on every share; the target app
            // reads the image through this URI.
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), shareBitmap,
                            "Title", null)));
            mContext.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as share2Miliao, addressed to the image share activity of the WX target.
     */
    private void share2WX(Bitmap shareBitmap) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), shareBitmap,
                            "Title", null)));
            mContext.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Nulling after recycle keeps the same bitmap from being recycled twice and makes the next
     * getShareBitmap capture a new one.
     */
    private void recycleBitmap() {
        if (mShareBitmap != null) {
            mShareBitmap.recycle();
            mShareBitmap = null;
        }
    }

    /**
     * Returns the cached bitmap when it is present and not recycled. Otherwise it captures
     * mCardView and caches the result: a ScrollView goes through shotScrollView to get its full
     * content height, and any other view through its drawing cache. An IllegalArgumentException,
     * e.g. from a zero width or height, yields null, and so does an empty drawing cache.
     */
    private Bitmap getShareBitmap() {
        Bitmap bitmap = null;
        if (this.mShareBitmap != null && !this.mShareBitmap.isRecycled()) {
            bitmap = this.mShareBitmap;
        } else {
            try {
                if (mCardView instanceof ScrollView) {
                    this.mShareBitmap = shotScrollView((ScrollView) mCardView);
                } else {
                    this.mShareBitmap = getViewScreenShot(mCardView);
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
            bitmap = this.mShareBitmap;
        }
        return bitmap;
    }

    /**
     * Captures only the view's current laid-out size; caching is switched off again whether or not
     * a cache was produced.
     */
    private Bitmap getViewScreenShot(View view) {
        Bitmap bmp = null;

        if (null != view) {
            view.setDrawingCacheEnabled(true);
            // createBitmap copies the cache, so the result is independent of the view's own cache
            // once caching is turned off. A view of zero size, or too large, has no cache: null.
            Bitmap cache = view.getDrawingCache();
            if (cache != null) {
                bmp = Bitmap.createBitmap(cache);
            }
            view.setDrawingCacheEnabled(false);
        }

        return bmp;
    }

    /**
     * Sizes the bitmap to the scroll view's width by the summed heights of its children, so
     * content beyond the visible area fits: children 1200 and 300 px high in a 720 px wide view
     * give 720×1500. A width or total height of 0 makes createBitmap throw
     * IllegalArgumentException.
     */
    public Bitmap shotScrollView(ScrollView scrollView) throws IllegalArgumentException {
        if (null == scrollView) {
            return null;
        }
        int h = 0;
        Bitmap bitmap = null;
        int count = scrollView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                h += scrollView.getChildAt(i).getHeight();
                // White backgrounds fill areas the children leave undrawn, which would otherwise
                // stay transparent in the ARGB_8888 bitmap; the change remains on the views
                // afterwards.
                scrollView.getChildAt(i).setBackgroundResource(R.color.white);
            }
        }

        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes a file named dapp_share_<millis>.jpg into DCIM/Camera when that folder exists,
     * otherwise inserts the image through MediaStore, then broadcasts a media scan of the result
     * and shows a saved tip.
     */
    private void saveBitmap(Bitmap shareBitmap) {
        String fileName = null;
        Uri uri = null;
        String savePath = null;
        String cachePath = null;
        // Panel clicks pass only non-null bitmaps; a null here still returns early with a wait
        // tip.
        if (shareBitmap == null) {
            ToastUtil.showToast(mContext, "请稍候...");
            return;
        }
        String mImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        savePath = mImagePath + "/Camera/";
        fileName = "dapp_share_" + System.currentTimeMillis() + ".jpg";
        cachePath = savePath + fileName;
        File saveFolder = new File(savePath);
        // The folder is checked, never created: a missing folder switches to the MediaStore path.
        if (saveFolder.exists()) {
            FileTools.saveBitmap(shareBitmap, cachePath);
        } else {
            // 相册目录不存在时，改为写入系统 MediaStore
            cachePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), shareBitmap, "title",
                    "description");
            if (cachePath == null) { // the gallery took nothing
                ToastUtil.showToast(mContext, "图片保存失败");
                return;
            }
        }
        // insertImage answers a content URI, not a file path.
        uri = saveFolder.exists() ? Uri.fromFile(new File(cachePath)) : Uri.parse(cachePath);
        // For the file branch, the scan request is what makes the new file show up in the gallery.
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        mContext.sendBroadcast(localIntent);
        ToastUtil.showToast(mContext, "图片已保存至相册");
    }

    /**
     * Formats mLogcode followed by pos padded to two digits, e.g. "ab" with pos 3 gives "ab03";
     * nothing is built when mLogcode is null or empty.
     */
    private void postClickEvent(int pos) {
        if (!TextUtils.isEmpty(mLogcode)) {
            final String newS = String.format("%s%02d", mLogcode, pos);
        }
    }

    /**
     * Enum order does not set panel order; the array from setShareTypes, or the default, does.
     */
    public enum ShareType {
        WX, SAVE, MILIAO,
    }
}
