/*
 * Builds the app's share panel, either as a PopupWindow or as an AlertDialog, and carries out the
 * target a user taps: WeChat chat or Moments, QQ, QZone, email, SMS, a QR-code page or copying a
 * link. The panel's icons depend on the `source` string; the panel builders also create the static
 * QQ SDK objects that `shareToQQ` and `shareToQZone` read later. When an icon is tapped, the click
 * handler resolves a map of `Share` objects keyed by target name for that source. It takes the
 * entry for the tapped target, sends it through the matching SDK or system intent, and reports the
 * share through `DataApi`. Calculator sources read their link from the static `shareLink`, so
 * `setShareLink` must run before the tap.
 */
package com.garbedor.hr365.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ShareAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.entity.AppConfig;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Share;
import com.garbedor.hr365.entity.ShareConfig;
import com.garbedor.hr365.entity.ShowShare;
import com.garbedor.hr365.entity.SimpleShare;
import com.garbedor.hr365.ui.BrowserActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static; the only instance is the one handed out by `getInstence`.
 */
public class ShareUtils {

    /**
     * Lazily created by `getInstence`; it carries no state of its own.
     */
    private static ShareUtils instance;

    // QQ
    private static Tencent tencentApi;

    /**
     * Rebuilt by every panel builder; `shareToQQ` takes its QQ token from here, so a panel builder
     * must have run before a QQ share.
     */
    private static QQAuth qqShareApi;

    /**
     * Shared link for the price_relation, ss_calculator and annuity_calculator sources, read when
     * a panel item is tapped.
     */
    private static String shareLink = "";

    /**
     * App id passed to both `QQAuth.createInstance` and `Tencent.createInstance` in each panel
     * builder.
     */
    private static final String QQ_SHARE_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * App id given to `WXAPIFactory.createWXAPI` on every WeChat share.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Fallback image for QQ and QZone shares when no usable image URL is given.
     */
    private static final String DEFAULT_IMAGE_URL = "http://static.example/image/logo.jpg";

    // 分享面板中各项的类型
    private static final int WECHAT_SHARE = 1;
    /**
     * These values are stored in each `ShowShare` by the panel builders and compared in the click
     * handler's switch; a new panel item needs a matching case there.
     */
    private static final int WECHAT_SHARE_TIMELINE = 2;
    private static final int QQ_SHARE = 3;
    private static final int QZONE_SHARE = 4;
    private static final int EMAIL_SHARE = 5;
    private static final int QRCODE = 7;
    private static final int COPY_SHARE = 8;
    private static final int SMS_SHARE = 9;


    /**
     * Builds the WeChat request transaction id as the type prefix plus the current millisecond
     * time, e.g. "webpage" and 12345 give "webpage12345"; a null type gives only the digits.
     */
    private static String createTransactionId(String type) {
        String transation = null;
        if (type == null) {
            transation = String.valueOf(System.currentTimeMillis());
        } else {
            transation = type + System.currentTimeMillis();
        }
        return transation;
    }
    
    
    /**
     * Reports one completed share to the server through `DataApi`, turning the panel source into
     * the id, category and target that `shareCount` takes. `source` must be non-null, and for
     * article, order and faq `obj` must be of the matching entity type or the cast throws.
     */
    private static void recordShareCount(Context context, String source, String target, Object obj){
        // "recommend" uses its own counter; article is reported under the "news" category,
        // price_relation as "price_compare" and annuity_calculator as
        // "person_insurance_calculator", while the other known sources pass their own name with an
        // empty id unless an entity id applies.
        if(source.equals("recommend")) {
            DataApi.getInstance(context).shareRecommendCount(target);
        } else if(source.equals("article")){
            Article ac = (Article) obj;
            DataApi.getInstance(context).shareCount(ac.getId()+"", "news", target);
        } else if(source.equals("order")) {
            Order order = (Order) obj;
            DataApi.getInstance(context).shareCount(order.getUid()+"", source, target);
        } else if(source.equals("price_relation")) {
            DataApi.getInstance(context).shareCount("", "price_compare", target);
        } else if(source.equals("ss_calculator")) {
            DataApi.getInstance(context).shareCount("", source, target);
        } else if(source.equals("annuity_calculator")) {
            DataApi.getInstance(context).shareCount("", "person_insurance_calculator", target);
        } else if(source.equals("faq")) {
            Faq faq = (Faq) obj;
            DataApi.getInstance(context).shareCount(faq.getId()+"", source, target);
        } else if(source.equals("re_share_gift")) {
            DataApi.getInstance(context).shareCount("", source, target);
        } else {
            Logger.log("错误的Source");
        }
    }
    

    /**
     * 获取分享的PopupWindow
     * 
     * @param act        上下文
     * @param data       要分享的数据对象
     * @param source     分享的数据来源
     */
    public static PopupWindow doShare(final Activity act, final Object data, 
            final String source) {

        // Chooses the icons by source: recommend and rp get the SMS-capable list, re_share_gift
        // adds QR code and copy link, and article or faq use the news list. Every other source,
        // order included, gets the basic WeChat/QQ list. Each builder also re-creates the QQ SDK
        // objects.
        ArrayList<ShowShare> shareItems = null;
        if(source.equals("order")) {
            shareItems = getShowShareItem(act);
        } else if (source.equals("recommend") || source.equals("rp")) {
            shareItems = getRecommendAppShareItem(act);
        } else if (source.equals("re_share_gift")) {
            shareItems = getShareGiftShowShareItem(act);
        } else if (source.equals("article") || source.equals("faq")) {
            shareItems = getNewsShowShareItem(act);
        } else {
            shareItems = getShowShareItem(act);
        }
        
        // PopupWindow
        View popView = LayoutInflater.from(act).inflate(R.layout.share_pop,
                null);
        // Full width, height fitted to the grid; the window is returned unshown, so the caller
        // must show it.
        final PopupWindow popup = new PopupWindow(popView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Outside touch, focus and a transparent background together let taps outside the window
        // and the back key dismiss it; on older platform versions a PopupWindow without a
        // background ignores outside touches.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.AnimationFade);
        popup.setBackgroundDrawable(new ColorDrawable(0));// 设置背景透明

        // GridView
        GridView gv = (GridView) popView.findViewById(R.id.gv_share);
        // The adapter holds the same list built above, so `getItem(position)` yields the tapped
        // `ShowShare` and its type constant.
        final ShareAdapter adapter = new ShareAdapter(act, shareItems);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                ShowShare item = adapter.getItem(position);

                int type = item.getType();
                Intent intent;
                
                // 封装好的分享信息,所有的分享都细分到微信、QQ等类型
                Map<String, Share> shares = null;
                // Share content is built on each tap rather than when the panel opens, so a
                // `shareLink` set after `doShare` is still used. Sources without a branch here,
                // such as rp, reach the log-and-return branch and share nothing.
                if (source.equals("recommend"))
                    shares = ShareUtils.getRecommendShareInfo(act);
                else if (source.equals("article"))
                    shares = ShareInfoProvider.getArticleShareInfo((Article) data);
                else if (source.equals("order"))
                    shares = ShareInfoProvider.getOrderShareInfo((Order) data);
                else if (source.equals("price_relation"))
                    shares = ShareInfoProvider.getPriceRelationShareInfo(shareLink);
                else if (source.equals("ss_calculator"))
                    shares = ShareInfoProvider.getSsCalculatorShareInfo(shareLink);
                else if (source.equals("annuity_calculator"))
                    shares = ShareInfoProvider.getAnnuityCalculatorShareInfo(shareLink);
                else if (source.equals("faq"))
                    shares = ShareInfoProvider.getFaqShareInfo((Faq) data);
                else if (source.equals("re_share_gift"))
                    shares = ShareInfoProvider.getShareRecommendShareInfo();
                else if (source.equals("share_simple"))
                    shares = ShareInfoProvider.getShareSimpleShareInfo((SimpleShare) data);
                else {
                    // Returning here skips `popup.dismiss()`, so the panel stays open after a tap
                    // on an unknown source.
                    Logger.log("错误的Source");
                    return;
                }
                
                
                // Each share case reads its entry by a fixed key ("weixin", "weixintimeline",
                // "qq", "qzone", "email", "sms") and then records the count under that entry's own
                // target. A map lacking the key makes the `get` return null and the next getter
                // throw.
                switch (type) {
                // 点击微信，获取微信分享信息，并分享
                case WECHAT_SHARE:
                    Share wechatShare = shares.get("weixin");
                    shareToWechat(act, wechatShare.getSubject(),
                            wechatShare.getBody(), wechatShare.getShareLink(),
                            wechatShare.getImageUrl());
                    // 统计分享量
                    recordShareCount(act, source, wechatShare.getTarget(), data);
                    break;
                case WECHAT_SHARE_TIMELINE:
                    Share wechatTimeLineShare = shares.get("weixintimeline");
                    Logger.log("getBody:" + wechatTimeLineShare.getBody());
                    Logger.log("getSubject:" + wechatTimeLineShare.getSubject());
                    // Unlike the other targets, the body is passed as the title and the subject as
                    // the description.
                    shareWechatMoments(act, wechatTimeLineShare.getBody(),
                            wechatTimeLineShare.getSubject(),
                            wechatTimeLineShare.getShareLink(),
                            wechatTimeLineShare.getImageUrl());
                    recordShareCount(act, source, wechatTimeLineShare.getTarget(), data);
                    break;
                case QQ_SHARE:
                    Share qqShare = shares.get("qq");
                    // Runs on a background thread inside `shareToQQ`, so `recordShareCount` on the
                    // next line runs before the QQ share finishes and regardless of its outcome.
                    shareToQQ(act, qqShare.getSubject(), qqShare.getBody(),qqShare.getShareLink(), qqShare.getImageUrl());
                    recordShareCount(act, source, qqShare.getTarget(), data);
                    break;
                case QZONE_SHARE:
                    Share qzoneShare = shares.get("qzone");
                    shareToQZone(act, qzoneShare.getSubject(), qzoneShare.getBody(), qzoneShare.getShareLink(), qzoneShare.getImageUrl());
                    recordShareCount(act, source, qzoneShare.getTarget(), data);
                    break;
                case EMAIL_SHARE:
                    Share emailshare = shares.get("email");
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The second `setType` replaces the first, so the intent goes out typed
                    // text/html, with the body converted from HTML for the text extra.
                    intent.setType("message/rfc822");
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailshare.getSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailshare.getBody()));
                    act.startActivity(intent);
                    recordShareCount(act, source, emailshare.getTarget(), data);
                    break;
                case SMS_SHARE:
                    Share smsShare = shares.get("sms");
                    // The bare "smsto:" URI opens the messaging app with no recipient; body and
                    // link are joined with no separator between them.
                    Uri smsToUri = Uri.parse("smsto:");
                    intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", smsShare.getBody()+smsShare.getShareLink());
                    act.startActivity(intent);
                    recordShareCount(act, source, smsShare.getTarget(), data);
                    break;
                
               // Opens a QR-code page through the app browser for a fixed recommend-app URL built
               // from `Urls.SHARE_URL` and `AppConfig2.getKey()`. It uses no `Share` entry and
               // records no count, but `shares` must still have resolved above or the handler
               // returned already.
               case QRCODE:
                    BrowserActivity.startBrowser(Urls.SHARE_URL
                            +  "/qrcode?content="
                            + Urls.SHARE_URL
                            + AppConfig2.getKey()+ "/redenvelope/share/recommendapp", act);
                    break;
               
               // Copies the link of the "weixin" entry; no count is recorded. The toast is shown
               // before `setText` runs.
               case COPY_SHARE:
                   Share copyShare = shares.get("weixin");
                   Toast.makeText(act, "复制成功!", Toast.LENGTH_SHORT).show();
                   ClipboardManager copy = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE); 
                   copy.setText(copyShare.getShareLink());
                    break;
                default:
                    Logger.log("Share type can not find!");
                    break;
                }
                // Reached after every case, including the unknown type, so any tap with a known
                // source closes the panel.
                popup.dismiss();
            }
        });

        // The back button only dismisses; it neither shares nor records anything.
        Button btCancel = (Button) popView.findViewById(R.id.btn_back);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        // Caller shows the window, e.g. with `showAtLocation`; the listeners above capture
        // `popup`, `act`, `data` and `source`.
        return popup;
    }
    
    
    /**
     * 获取分享的对话框
     * 
     * @param act        上下文
     * @param data       要分享的数据对象
     * @param source     分享的数据来源
     */
    public static AlertDialog doShareWithDialog(final Activity act, final Object data, 
            final String source) {

        // Same icon choice as `doShare`; the dialog variant differs only in its container and in
        // not handling the share_simple source in its click handler.
        ArrayList<ShowShare> shareItems = null;
        if(source.equals("order")) {
            shareItems = getShowShareItem(act);
        } else if (source.equals("recommend") || source.equals("rp")) {
            shareItems = getRecommendAppShareItem(act);
        } else if (source.equals("re_share_gift")) {
            shareItems = getShareGiftShowShareItem(act);
        }
         else if (source.equals("article") || source.equals("faq")) {
            shareItems = getNewsShowShareItem(act);
        } else {
            shareItems = getShowShareItem(act);
        }
        
        View popView = LayoutInflater.from(act).inflate(R.layout.share_pop,
                null);
        
        // The dialog is created but not shown; its default window background and dismiss behaviour
        // replace the PopupWindow settings used in `doShare`.
        final AlertDialog dialog = new AlertDialog.Builder(act).setView(popView).create();
        // GridView
        GridView gv = (GridView) popView.findViewById(R.id.gv_share);
        final ShareAdapter adapter = new ShareAdapter(act, shareItems);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                ShowShare item = adapter.getItem(position);

                int type = item.getType();
                Intent intent;
                
                // 封装好的分享信息
                Map<String, Share> shares = null;
                // Mirrors the mapping in `doShare` except share_simple, which here reaches the
                // log-and-return branch and leaves the dialog open.
                if (source.equals("recommend"))
                    shares = ShareUtils.getRecommendShareInfo(act);
                else if (source.equals("article"))
                    shares = ShareInfoProvider.getArticleShareInfo((Article) data);
                else if (source.equals("order"))
                    shares = ShareInfoProvider.getOrderShareInfo((Order) data);
                else if (source.equals("price_relation"))
                    shares = ShareInfoProvider.getPriceRelationShareInfo(shareLink);
                else if (source.equals("ss_calculator"))
                    shares = ShareInfoProvider.getSsCalculatorShareInfo(shareLink);
                else if (source.equals("annuity_calculator"))
                    shares = ShareInfoProvider.getAnnuityCalculatorShareInfo(shareLink);
                else if (source.equals("faq"))
                    shares = ShareInfoProvider.getFaqShareInfo((Faq) data);
                else if (source.equals("re_share_gift"))
                    shares = ShareInfoProvider.getShareRecommendShareInfo();
                else {
                    Logger.log("错误的Source");
                    return;
                }
                
                
                // Same dispatch as in `doShare`: each case reads a fixed key from `shares`, sends
                // through the matching channel, then records the count; QR code and copy link
                // record nothing.
                switch (type) {
                // 点击微信，获取微信分享信息，并分享
                case WECHAT_SHARE:
                    Share wechatShare = shares.get("weixin");
                    shareToWechat(act, wechatShare.getSubject(),
                            wechatShare.getBody(), wechatShare.getShareLink(),
                            wechatShare.getImageUrl());
                    // 统计分享量
                    recordShareCount(act, source, wechatShare.getTarget(), data);
                    break;
                case WECHAT_SHARE_TIMELINE:
                    Share wechatTimeLineShare = shares.get("weixintimeline");
                    Logger.log("getBody:" + wechatTimeLineShare.getBody());
                    Logger.log("getSubject:" + wechatTimeLineShare.getSubject());
                    shareWechatMoments(act, wechatTimeLineShare.getBody(),
                            wechatTimeLineShare.getSubject(),
                            wechatTimeLineShare.getShareLink(),
                            wechatTimeLineShare.getImageUrl());
                    recordShareCount(act, source, wechatTimeLineShare.getTarget(), data);
                    break;
                case QQ_SHARE:
                    Share qqShare = shares.get("qq");
                    shareToQQ(act, qqShare.getSubject(), qqShare.getBody(),qqShare.getShareLink(), qqShare.getImageUrl());
                    recordShareCount(act, source, qqShare.getTarget(), data);
                    break;
                case QZONE_SHARE:
                    Share qzoneShare = shares.get("qzone");
                    shareToQZone(act, qzoneShare.getSubject(), qzoneShare.getBody(), qzoneShare.getShareLink(), qzoneShare.getImageUrl());
                    recordShareCount(act, source, qzoneShare.getTarget(), data);
                    break;
                case EMAIL_SHARE:
                    Share emailshare = shares.get("email");
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("message/rfc822");
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailshare.getSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailshare.getBody()));
                    act.startActivity(intent);
                    recordShareCount(act, source, emailshare.getTarget(), data);
                    break;
                case SMS_SHARE:
                    Share smsShare = shares.get("sms");
                    Uri smsToUri = Uri.parse("smsto:");
                    intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", smsShare.getBody()+smsShare.getShareLink());
                    act.startActivity(intent);
                    recordShareCount(act, source, smsShare.getTarget(), data);
                    break;
                
               case QRCODE:
                    BrowserActivity.startBrowser(Urls.SHARE_URL
                            +  "/qrcode?content="
                            + Urls.SHARE_URL
                            + AppConfig2.getKey()+ "/redenvelope/share/recommendapp", act);
                    break;
               
               case COPY_SHARE:
                   Share copyShare = shares.get("weixin");
                   Toast.makeText(act, "复制成功!", Toast.LENGTH_SHORT).show();
                   ClipboardManager copy = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE); 
                   copy.setText(copyShare.getShareLink());
                    break;
                default:
                    Logger.log("Share type can not find!");
                    break;
                }
                // Dismisses after every handled type so the dialog closes once a share has been
                // sent.
                dialog.dismiss();
            }
        });

        Button btCancel = (Button) popView.findViewById(R.id.btn_back);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Returned unshown; call `show()` on it.
        return dialog;
    }

    /**
     * Lazy singleton created on first call; since every method is static, the instance is not
     * needed to share.
     */
    public static ShareUtils getInstence() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }


    /**
     * 获取微信、微信朋友圈、QQ、QQ空间的底部分享面板 要分享资讯所要展现的分享Icon
     */
    public static ArrayList<ShowShare> getNewsShowShareItem(Context context) {
        // The WeChat pair appears only when the WeChat package is installed, so list positions
        // shift with it; QQ and QZone are always added without an install check. The result is the
        // same list as `getShowShareItem`.
        ArrayList<ShowShare> shareItems = new ArrayList<ShowShare>();
        // 微信
        if (validateApp(context, "com.tencent.mm")) {
            ShowShare wechat = new ShowShare(R.drawable.icon_share_wechat,
                    "微信", WECHAT_SHARE);
            ShowShare wechat_timeline = new ShowShare(
                    R.drawable.icon_share_wechat_friend, "微信朋友圈",
                    WECHAT_SHARE_TIMELINE);
            shareItems.add(wechat);
            shareItems.add(wechat_timeline);
        }

        // qq，qq空间
        ShowShare qq = new ShowShare(R.drawable.icon_share_qq, "QQ", QQ_SHARE);
        ShowShare qq_zone = new ShowShare(R.drawable.icon_share_qzone, "QQ空间",
                QZONE_SHARE);
        shareItems.add(qq);
        shareItems.add(qq_zone);

        // Side effect relied on by `shareToQQ` and `shareToQZone`: the static QQ objects are
        // replaced with fresh ones for this context on every call.
        qqShareApi = QQAuth.createInstance(QQ_SHARE_APP_ID,
                context);
        tencentApi = Tencent.createInstance(QQ_SHARE_APP_ID,
                context);
        return shareItems;
    }
    
    /**
     * 获取微信、微信朋友圈、QQ、QQ空间、短信（非平板）的底部分享面板 要分享推荐安装所要展现的分享Icon
     */
    public static ArrayList<ShowShare> getRecommendAppShareItem(Context context) {
        // Same WeChat and QQ items as the basic list, plus an SMS item when `AppUtils.isTablet`
        // says the device is not a tablet.
        ArrayList<ShowShare> shareItems = new ArrayList<ShowShare>();
        // 微信
        if (validateApp(context, "com.tencent.mm")) {
            ShowShare wechat = new ShowShare(R.drawable.icon_share_wechat,
                    "微信", WECHAT_SHARE);
            ShowShare wechat_timeline = new ShowShare(
                    R.drawable.icon_share_wechat_friend, "微信朋友圈",
                    WECHAT_SHARE_TIMELINE);
            shareItems.add(wechat);
            shareItems.add(wechat_timeline);
        }

        // qq，qq空间
        ShowShare qq = new ShowShare(R.drawable.icon_share_qq, "QQ", QQ_SHARE);
        ShowShare qq_zone = new ShowShare(R.drawable.icon_share_qzone, "QQ空间",
                QZONE_SHARE);
        shareItems.add(qq);
        shareItems.add(qq_zone);

        qqShareApi = QQAuth.createInstance(QQ_SHARE_APP_ID,
                context);
        tencentApi = Tencent.createInstance(QQ_SHARE_APP_ID,
                context);
        // Added last, so SMS is always the final icon when present.
        if (!AppUtils.isTablet(context)){
            ShowShare sms = new ShowShare(R.drawable.icon_share_sms, "短信", SMS_SHARE);
            shareItems.add(sms);
        }
        
        return shareItems;
    }
    
    
    /**
     * 获取推荐服务本地缓存数据
     */
    public static Map<String, Share> getRecommendShareInfo(Context c) {

        // Parses the locally saved recommend template JSON into one `ShareConfig` per target; the
        // context parameter is not used.
        List<ShareConfig> cfgs = JSON.parseArray(
                AppConfig.getSavedRecommendTemplate(), ShareConfig.class);
        Map<String, Share> r = new HashMap<String, Share>();
        Share share;
        // Each config's template supplies subject, body, link and the include-picture flag; the
        // result is keyed by target, e.g. "weixin" or "sms", which the click handler looks up.
        for (ShareConfig cfg : cfgs) {
            String shareBody = cfg.getTemplate().getBody();
            String shareLink = cfg.getTemplate().getShareLink();
            String subject = cfg.getTemplate().getSubject();

            share = new Share();
            share.setSource(cfg.getSource());
            share.setTarget(cfg.getTarget());
            share.setSubject(subject);
            share.setBody(shareBody);
            share.setShareLink(shareLink);
            share.setIncludePic(cfg.getTemplate().isIncludePic());

            if (cfg.getTarget().equals("email")) {

            }

            // Configs with the same target overwrite one another, so the last one in the saved
            // JSON wins.
            r.put(cfg.getTarget(), share);
        }
        return r;

    }

    /**
     * 获取微信、微信朋友圈、QQ、QQ空间、二维码、复制到剪切板的底部分享面板 要分享复制信息或者二维码
     */
    public static ArrayList<ShowShare> getShareGiftShowShareItem(Context context) {
        // Basic WeChat and QQ items followed by QR code and copy link, in that order; the two
        // extra items dispatch to the QRCODE and COPY_SHARE cases.
        ArrayList<ShowShare> shareItems = new ArrayList<ShowShare>();
        // 微信
        if (validateApp(context, "com.tencent.mm")) {
            ShowShare wechat = new ShowShare(R.drawable.icon_share_wechat,
                    "微信", WECHAT_SHARE);
            ShowShare wechat_timeline = new ShowShare(
                    R.drawable.icon_share_wechat_friend, "微信朋友圈",
                    WECHAT_SHARE_TIMELINE);
            shareItems.add(wechat);
            shareItems.add(wechat_timeline);
        }

        // qq，qq空间
        ShowShare qq = new ShowShare(R.drawable.icon_share_qq, "QQ", QQ_SHARE);
        ShowShare qq_zone = new ShowShare(R.drawable.icon_share_qzone, "QQ空间",
                QZONE_SHARE);
        shareItems.add(qq);
        shareItems.add(qq_zone);

        qqShareApi = QQAuth.createInstance(
                QQ_SHARE_APP_ID, context);
        tencentApi = Tencent.createInstance(
                QQ_SHARE_APP_ID, context);    

        // 二维码
        ShowShare qrCode = new ShowShare(R.drawable.icon_share_code, "二维码", QRCODE);
        // QR code and copy link are added after the QQ objects are created, so they always sit at
        // the end of the list.
        shareItems.add(qrCode);
        ShowShare copy = new ShowShare(R.drawable.icon_share_copy, "复制链接", COPY_SHARE);
        shareItems.add(copy);

        return shareItems;
    }
    
    
    /**
     * 获取微信、微信朋友圈、QQ、QQ空间的底部分享面板
     */
    public static ArrayList<ShowShare> getShowShareItem(Context context) {
        // Default icon list for order and any unmatched source: the WeChat pair when installed,
        // then QQ and QZone, creating the QQ SDK objects as the other builders do.
        ArrayList<ShowShare> shareItems = new ArrayList<ShowShare>();
        // 微信
        if (validateApp(context, "com.tencent.mm")) {
            ShowShare wechat = new ShowShare(R.drawable.icon_share_wechat,
                    "微信", WECHAT_SHARE);
            ShowShare wechat_timeline = new ShowShare(
                    R.drawable.icon_share_wechat_friend, "微信朋友圈",
                    WECHAT_SHARE_TIMELINE);
            shareItems.add(wechat);
            shareItems.add(wechat_timeline);
        }

        // qq，qq空间
        ShowShare qq = new ShowShare(R.drawable.icon_share_qq, "QQ", QQ_SHARE);
        ShowShare qq_zone = new ShowShare(R.drawable.icon_share_qzone, "QQ空间",
                QZONE_SHARE);
        shareItems.add(qq);
        shareItems.add(qq_zone);

        qqShareApi = QQAuth.createInstance(QQ_SHARE_APP_ID,
                context);
        tencentApi = Tencent.createInstance(QQ_SHARE_APP_ID,
                context);
        return shareItems;
    }
    
    
    /**
     * Stores the link read by the calculator and price_relation sources at tap time; it stays set
     * for later panels until overwritten.
     */
    public static void setShareLink(String link) {
        shareLink = link;
    }


    /**
     * 分享到QQ
     */
    public static void shareToQQ(final Activity a, String title, String text,
            String url, String imageUrl) {
        // Default QQ share type with title, summary and target link; an empty or null image URL
        // falls back to `DEFAULT_IMAGE_URL`.
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
        if(!TextUtils.isEmpty(imageUrl))
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        else
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, DEFAULT_IMAGE_URL);

        final Bundle params2 = params;
        // Needs `qqShareApi` from a panel builder; called before any builder has run, this
        // dereferences null.
        final QQShare qqShare = new QQShare(a, qqShareApi.getQQToken());

        // The SDK call runs on a new thread, and its listener ignores error, completion and
        // cancel, so callers get no result.
        Thread t = new Thread(new Runnable() {
            public void run() {
                qqShare.shareToQQ(a, params2, new IUiListener() {

                    @Override
                    public void onError(UiError error) {

                    }

                    @Override
                    public void onComplete(Object response) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        t.start();
    }

    /**
     * 分享到QQ空间
     */
    public static void shareToQZone(final Activity a, String title,
            String text, String url, String imageUrl) {

        // QZone uses raw Bundle keys; `req_type` 1 is passed as the share type, and the image must
        // go in as a string list.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("targetUrl", url);
        // Falls back to the default image when the URL is empty, null or the literal text "null",
        // so a serialized missing value is also replaced.
        if(!TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl) && imageUrl != null ) {
            ArrayList<String> imgList = new ArrayList<String>();
            imgList.add(imageUrl);
            params.putStringArrayList("imageUrl",imgList);
        }
        else {
            ArrayList<String> imgList = new ArrayList<String>();
            imgList.add(DEFAULT_IMAGE_URL);
            params.putStringArrayList("imageUrl", imgList);
        }

        final Bundle params2 = params;
        Thread t = new Thread(new Runnable() {
            public void run() {

                // Uses the static `tencentApi` set by a panel builder, on a separate thread; its
                // listener callbacks are empty.
                tencentApi.shareToQzone(a, params2, new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                    }

                    @Override
                    public void onComplete(Object response) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });

        t.start();
    }


    /**
     * 分享到微信好友
     */
    public static void shareToWechat(Context c, String title, String text,
            String url, String bitmapUrl) {

        // A WeChat API object is created on each share with the fixed app id; the app is not
        // registered here.
        IWXAPI api = WXAPIFactory.createWXAPI(c,
                WX_APP_ID);

        // The message is a web page card: the link opens on tap, with title and description shown
        // beside a thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        
        Logger.log("share to wechat url is :" + url);
        
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;

        // An empty URL uses the bundled logo as thumbnail. Otherwise only a copy already in
        // ImageLoader's disk cache is used; if the cached file is absent, the message goes without
        // a thumbnail.
        if (TextUtils.isEmpty(bitmapUrl)) {
            Bitmap thumb = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.logo_no_corner);
            msg.thumbData = AppUtils.bmpToByteArray(thumb, true);
        } else {
            File f = ImageLoader.getInstance().getDiscCache().get(bitmapUrl);
            if (f.exists()) {
                Bitmap newb;
                Bitmap thumb = BitmapFactory.decodeFile(f.getPath());
                // Scaled to 100×100 to keep the thumbnail small; the full-size decode is recycled
                // right after, since only `newb` is needed.
                newb = Bitmap.createScaledBitmap(thumb, 100, 100, true);
                thumb.recycle();
                msg.thumbData = AppUtils.bmpToByteArray(newb, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // A "webpage"-prefixed id with the current time in milliseconds, e.g. "webpage12345", tags
        // this request.
        String transaction = createTransactionId("webpage");

        req.transaction = transaction;
        req.message = msg;

        // WXSceneSession sends to a single chat; `shareWechatMoments` differs only in using the
        // timeline scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

    }
    
    
    /**
     * 分享到微信朋友圈
     */
    public static void shareWechatMoments(Context c, String title, String text,
            String url, String bitmapUrl) {

        // Same steps as `shareToWechat`: web page object, cached or bundled thumbnail, time-based
        // transaction id. The request targets Moments instead of a chat.
        IWXAPI api = WXAPIFactory.createWXAPI(c,
                WX_APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;

        // The thumbnail rule is identical to `shareToWechat`: bundled logo for an empty URL, the
        // cached file scaled to 100×100 when present, otherwise none.
        if (TextUtils.isEmpty(bitmapUrl)) {
            Bitmap thumb = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.logo_no_corner);
            msg.thumbData = AppUtils.bmpToByteArray(thumb, true);
        } else {
            File f = ImageLoader.getInstance().getDiscCache().get(bitmapUrl);
            if (f.exists()) {
                Bitmap newb;
                Bitmap thumb = BitmapFactory.decodeFile(f.getPath());
                newb = Bitmap.createScaledBitmap(thumb, 100, 100, true);
                thumb.recycle();
                msg.thumbData = AppUtils.bmpToByteArray(newb, true);
            } 
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        String transaction = createTransactionId("webpage");

        req.transaction = transaction;
        req.message = msg;

        // WXSceneTimeline posts to Moments instead of a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);

    }

    /**
     * 验证应用是否已经安装在android机中
     */
    public static boolean validateApp(Context activity, String packageName) {
        // Reports whether a package is installed by asking the PackageManager for its info with no
        // flags.
        boolean getflag = false;
        PackageInfo packageInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = activity.getPackageManager(); // 获取packagemanager
            // Throws NameNotFoundException for an uninstalled package; the catch leaves
            // `packageInfo` null.
            packageInfo = packageManager.getPackageInfo(packageName, 0); // 通过getPackageInfo得到PackageInfo
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null result, reached through the exception, gives false; any returned info gives true.
        if (packageInfo == null) {// 如果返回的对象为null,则说明不存在该应用，反之，存在
            getflag = false;
        } else {
            getflag = true;
        }
        return getflag;
    }

}
