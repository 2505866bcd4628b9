/*
 * Builds paths on external storage and, each time a path is requested, creates the app's fixed
 * directory tree under the storage root if storage is mounted. getStoragePath first calls
 * isCreateDir and appends the caller's suffix only when that call reports mounted storage.
 */
package com.garbedor.hr365.util;

import android.os.Environment;

import java.io.File;

/**
 * @desc 存储目录管理类
 */
public class StorageDirs {


    /**
     * The suffix is joined by plain concatenation, so it must begin with "/". For example,
     * "/dianmi/hr365/cache/" gives "<root>/dianmi/hr365/cache/" when mounted and only "<root>"
     * when not.
     */
    public static String getStoragePath(String path) {
        if (isCreateDir()) {
            return Environment.getExternalStorageDirectory().getPath() + path;
        } else {
            return Environment.getExternalStorageDirectory().getPath();
        }
    }

    /**
     * @desc 创建存储目录
     */
    public static boolean isCreateDir() {
        boolean isCreate = false;
        String sdcardCheck = "mounted";
        String bs = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as read-only
        // or removed, returns false without touching the file system.
        if (sdcardCheck.equals(bs)) {
            File sd = Environment.getExternalStorageDirectory();
            String bd = sd.getPath();
            //创建一级根目录
            File root = new File(bd + "/dianmi/hr365/");
            // mkdirs also creates missing parent directories, and no result of mkdirs is checked
            // in this method.
            if (!root.exists())
                root.mkdirs();
            //创建一级相册根目录
            File photo = new File(bd + "/dianmi/hr365/photo/");
            if (!photo.exists())
                photo.mkdirs();
            //创建一级缓存根目录
            File cache = new File(bd + "/dianmi/hr365/cache/");
            if (!cache.exists())
                cache.mkdirs();
            //创建一级文章根目录
            File article = new File(bd + "/dianmi/hr365/article/");
            if (!article.exists())
                article.mkdirs();
            //创建一级日志根目录
            File log = new File(bd + "/dianmi/hr365/log/");
            if (!log.exists())
                log.mkdirs();


            //创建一级UOP日志根目录
            File logUop = new File(bd + "/dianmi/hr365/log/uop/");
            if (!logUop.exists())
                logUop.mkdirs();

            //创建一级临时文件根目录
            File tmp = new File(bd + "/dianmi/hr365/tmp/");
            if (!tmp.exists())
                tmp.mkdirs();
            //创建一级渠道文件根目录
            File channel = new File(bd + "/dianmi/hr365/channel/");
            if (!channel.exists())
                channel.mkdirs();
            //创建广告文件根目录
            File ad = new File(bd + "/dianmi/hr365/ad/");
            if (!ad.exists())
                ad.mkdirs();
            //创建隐藏文件根目录
            File hidden = new File(bd + "/.dianmi/");
            if (!hidden.exists())
                hidden.mkdirs();
            //创建音频文件根目录
            File audio = new File(bd + "/dianmi/hr365/audio/");
            if (!audio.exists())
                audio.mkdirs();
            //创建share分享配置根目录
            File shareconfig = new File(bd + "/dianmi/hr365/shareconfig/");
            if (!shareconfig.exists())
                shareconfig.mkdirs();
            //创建头像根目录
            File avatar = new File(bd + "/dianmi/hr365/avatar/");
            if (!avatar.exists())
                avatar.mkdirs();


            // True means the storage was mounted, not that every directory exists: a failed mkdirs
            // still ends here.
            isCreate = true;
        }
        return isCreate;
    }


}
