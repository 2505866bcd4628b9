// Stand-in for the old WeChat SDK (share): the message shown in the chat, wrapping one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * Empty here; WeChat's IMediaObject declares serialize, unserialize, type and checkArgs.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
