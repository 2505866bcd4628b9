/*
 * Each public getter maps its data to a source key plus a subject, body, link and image. build
 * turns these into one Share per target. The calculators and price relation pass an empty subject
 * and body, so their text comes only from a template. The recommend share is handed to ShareUtils
 * instead.
 */
package com.garbedor.hr365.util;

import com.garbedor.hr365.entity.AppConfig;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Share;
import com.garbedor.hr365.entity.ShareConfig;
import com.garbedor.hr365.entity.SimpleShare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各分享来源的分享内容, 以分享目标("weixin", "weixintimeline", "qq", "qzone", "email", "sms")为键。
 * 文字取自保存的分享模板(AppConfig.getAllShareConfig)中该来源的配置, 模板缺的部分和链接用分享的数据本身;
 * 模板中没有该来源时, 每个目标都用数据本身的标题、内容和链接。
 */
public class ShareInfoProvider {

    private static final String[] TARGETS = {"weixin", "weixintimeline", "qq", "qzone", "email", "sms"};

    public static Map<String, Share> getArticleShareInfo(Article article) {
        // The title serves as both subject and body.
        return build("article", article.getTitle(), article.getTitle(), article.getUrl(), article.getImageUrl());
    }

    public static Map<String, Share> getOrderShareInfo(Order order) {
        // Orders share their item description as the body, with no image.
        return build("order", order.getTitle(), order.getItemDesc(), order.getShareLink(), null);
    }

    public static Map<String, Share> getFaqShareInfo(Faq faq) {
        return build("faq", faq.getTitle(), faq.getContext(), faq.getShareLink(), null);
    }

    public static Map<String, Share> getPriceRelationShareInfo(String shareLink) {
        return build("price_relation", "", "", shareLink, null);
    }

    public static Map<String, Share> getSsCalculatorShareInfo(String shareLink) {
        return build("ss_calculator", "", "", shareLink, null);
    }

    public static Map<String, Share> getAnnuityCalculatorShareInfo(String shareLink) {
        return build("annuity_calculator", "", "", shareLink, null);
    }

    public static Map<String, Share> getShareSimpleShareInfo(SimpleShare simpleShare) {
        return build("share_simple", simpleShare.getTitle(), simpleShare.getContent(), simpleShare.getSharelink(), null);
    }

    /**
     * 分享有礼: 与推荐应用相同, 用保存的推荐模板
     */
    public static Map<String, Share> getShareRecommendShareInfo() {
        return ShareUtils.getRecommendShareInfo(null);
    }

    /**
     * Template text wins for subject and body, while the given link wins over the template link.
     * includePic is set only from a template. Once any config matches, only the matched targets
     * appear, with no defaults added for the rest.
     */
    private static Map<String, Share> build(String source, String subject, String body, String link, String imageUrl) {
        Map<String, Share> shares = new HashMap<String, Share>();
        List<ShareConfig> configs = AppConfig.getAllShareConfig();
        if (configs != null) {
            for (ShareConfig cfg : configs) {
                // Configs of other sources, or with no template, are skipped.
                if (source.equals(cfg.getSource()) && cfg.getTemplate() != null) {
                    Share share = newShare(source, cfg.getTarget(), orElse(cfg.getTemplate().getSubject(), subject),
                            orElse(cfg.getTemplate().getBody(), body), orElse(link, cfg.getTemplate().getShareLink()), imageUrl);
                    share.setIncludePic(cfg.getTemplate().isIncludePic());
                    // Two configs for one target leave only the later one.
                    shares.put(cfg.getTarget(), share);
                }
            }
        }
        // Also reached when configs is null or no config matches this source.
        if (shares.isEmpty()) {
            for (String target : TARGETS) {
                shares.put(target, newShare(source, target, subject, body, link, imageUrl));
            }
        }
        return shares;
    }

    private static Share newShare(String source, String target, String subject, String body, String link, String imageUrl) {
        Share share = new Share();
        share.setSource(source);
        share.setTarget(target);
        share.setSubject(subject);
        share.setBody(body);
        share.setShareLink(link);
        share.setImageUrl(imageUrl);
        return share;
    }

    private static String orElse(String value, String other) {
        // An empty string counts as missing: orElse("", "a") gives "a", and orElse(null, null)
        // gives null.
        return value == null || value.length() == 0 ? other : value;
    }
}
