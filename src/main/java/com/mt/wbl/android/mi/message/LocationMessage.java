/*
 * Message that carries a navigation text, two values named for_nav_a and for_nav_b, and three
 * add-on strings, with the type handed to the BaseMessage constructor. All six are Strings stored
 * exactly as passed, with no parsing or checks, and each has its own setter and getter.
 */
package com.mt.wbl.android.mi.message;

public class LocationMessage extends BaseMessage{
    private String for_nav_text;
    private String for_nav_a;
    private String for_nav_b;
    private String for_nav_addon1;
    private String for_nav_addon2;
    private String for_nav_addon3;

    /**
     * After msgType come six Strings in field order; since they all share one type, a call that
     * swaps two of them still compiles and silently stores them in the wrong fields.
     */
    public LocationMessage(int msgType, String for_nav_text,
                           String for_nav_a, String for_nav_b, String for_nav_addon1,
                           String for_nav_addon2, String for_nav_addon3){
        // This class keeps no field of its own for msgType.
        super(msgType);
        this.for_nav_text = for_nav_text;
        this.for_nav_a = for_nav_a;
        this.for_nav_b = for_nav_b;
        this.for_nav_addon1 = for_nav_addon1;
        this.for_nav_addon2 = for_nav_addon2;
        this.for_nav_addon3 = for_nav_addon3;
    }

    public void setFor_nav_text(String for_nav_text) {
        this.for_nav_text = for_nav_text;
    }

    public void setFor_nav_a(String for_nav_a) {
        this.for_nav_a = for_nav_a;
    }

    public void setFor_nav_b(String for_nav_b) {
        this.for_nav_b = for_nav_b;
    }

    public void setFor_nav_addon1(String for_nav_addon1) {
        this.for_nav_addon1 = for_nav_addon1;
    }

    public void setFor_nav_addon2(String for_nav_addon2) {
        this.for_nav_addon2 = for_nav_addon2;
    }

    public void setFor_nav_addon3(String for_nav_addon3) {
        this.for_nav_addon3 = for_nav_addon3;
    }

    public String getFor_nav_text() {
        return for_nav_text;
    }

    public String getFor_nav_a() {
        return for_nav_a;
    }

    public String getFor_nav_b() {
        return for_nav_b;
    }

    public String getFor_nav_addon1() {
        return for_nav_addon1;
    }

    public String getFor_nav_addon2() {
        return for_nav_addon2;
    }

    public String getFor_nav_addon3() {
        return for_nav_addon3;
    }
}
