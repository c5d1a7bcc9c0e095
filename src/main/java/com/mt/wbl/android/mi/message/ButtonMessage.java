/*
 * Message whose type is passed to the BaseMessage constructor, adding a button name, a URL and an
 * int status; all three are given at construction and can be replaced later through setters.
 */
package com.mt.wbl.android.mi.message;

public class ButtonMessage extends BaseMessage{
    private String for_request_btn_name;
    private String for_request_btn_url;
    /**
     * An int with no range check here; this class gives its values no meaning.
     */
    private int for_request_btn_status;

    public ButtonMessage(int msgType, String for_request_btn_name,
                         String for_request_btn_url, int for_request_btn_status){
        // super must run first in a Java constructor, so the type reaches BaseMessage before the
        // button fields are set; this class keeps no field for it.
        super(msgType);
        this.for_request_btn_name  = for_request_btn_name;
        this.for_request_btn_url = for_request_btn_url;
        this.for_request_btn_status = for_request_btn_status;
    }

    public void setFor_request_btn_name(String for_request_btn_name) {
        this.for_request_btn_name = for_request_btn_name;
    }

    public void setFor_request_btn_url(String for_request_btn_url) {
        this.for_request_btn_url = for_request_btn_url;
    }

    public void setFor_request_btn_status(int for_request_btn_status) {
        this.for_request_btn_status = for_request_btn_status;
    }

    public String getFor_request_btn_name() {
        return for_request_btn_name;
    }

    public String getFor_request_btn_url() {
        return for_request_btn_url;
    }

    public int getFor_request_btn_status() {
        return for_request_btn_status;
    }
}
