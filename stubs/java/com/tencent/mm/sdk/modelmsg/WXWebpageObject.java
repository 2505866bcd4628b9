// Stand-in for the old WeChat SDK (share): a web page link as shared media.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
