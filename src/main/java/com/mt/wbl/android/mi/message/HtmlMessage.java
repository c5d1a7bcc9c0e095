/*
 * Adds the four text parts of a web link message, title, thumb, intro and url, to a type handed to
 * BaseMessage. Each is a plain String stored as given, with one setter and one getter each and no
 * validation, so null and empty values pass through unchanged.
 */
package com.mt.wbl.android.mi.message;

public class HtmlMessage extends BaseMessage{
    private String for_weburl_title;
    private String for_weburl_thumb;
    private String for_weburl_intro;
    private String for_weburl_url;

    public HtmlMessage(int msgType, String for_weburl_title, String for_weburl_thumb,
                       String for_weburl_intro, String for_weburl_url){
        // msgType goes to the BaseMessage constructor before the link fields are stored; this
        // class keeps no copy of it.
        super(msgType);
        this.for_weburl_title  = for_weburl_title;
        this.for_weburl_thumb = for_weburl_thumb;
        this.for_weburl_intro = for_weburl_intro;
        this.for_weburl_url = for_weburl_url;
    }

    public void setFor_weburl_title(String for_weburl_title) {
        this.for_weburl_title = for_weburl_title;
    }

    public void setFor_weburl_thumb(String for_weburl_thumb) {
        this.for_weburl_thumb = for_weburl_thumb;
    }

    public void setFor_weburl_intro(String for_weburl_intro) {
        this.for_weburl_intro = for_weburl_intro;
    }

    public void setFor_weburl_url(String for_weburl_url) {
        this.for_weburl_url = for_weburl_url;
    }

    public String getFor_weburl_title() {
        return for_weburl_title;
    }

    public String getFor_weburl_thumb() {
        return for_weburl_thumb;
    }

    public String getFor_weburl_intro() {
        return for_weburl_intro;
    }

    public String getFor_weburl_url() {
        return for_weburl_url;
    }
}
