/*
 * Extends BaseMiMessage with nine String fields for a ticket, among them a date, begin and end
 * times, two airports and a price. The constructor first forwards the four base values to
 * BaseMiMessage and then stores the nine Strings as given, and every field has a getter and a
 * setter. Dates, times and the price are all kept as text, so nothing here parses, compares or
 * checks them.
 */
package com.mt.wbl.android.mi.message;

public class MiTicketMessage extends BaseMiMessage{
    private String air_name;
    private String date;
    private String flight_number;
    private String truly;
    private String begin_time;
    private String end_time;
    private String begin_airport;
    private String end_airport;
    /**
     * Price is text, not a number, so any sum or comparison has to parse it first.
     */
    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The first four parameters go to BaseMiMessage and the last nine fill this class's fields in
     * the order they are declared; as all nine are Strings, swapping two of them in a call
     * compiles and goes unnoticed.
     */
    public MiTicketMessage(long msg_id, int isMine, int msg_type, int status,
                           String air_name, String date, String flight_number,
                           String truly, String begin_time, String end_time,
                           String begin_airport, String end_airport, String price){
        // super must be the first statement, so the base values are set before any ticket field.
        super(msg_id, isMine, msg_type, status);
        this.air_name = air_name;
        this.date = date;
        this.flight_number = flight_number;
        this.truly = truly;
        this.begin_time = begin_time;
        this.end_time = end_time;
        this.begin_airport = begin_airport;
        this.end_airport = end_airport;
        this.price = price;
    }

    public String getAir_name() {
        return air_name;
    }

    public void setAir_name(String air_name) {
        this.air_name = air_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFlight_number() {
        return flight_number;
    }

    public void setFlight_number(String flight_number) {
        this.flight_number = flight_number;
    }

    public String getTruly() {
        return truly;
    }

    public void setTruly(String truly) {
        this.truly = truly;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getBegin_airport() {
        return begin_airport;
    }

    public void setBegin_airport(String begin_airport) {
        this.begin_airport = begin_airport;
    }

    public String getEnd_airport() {
        return end_airport;
    }

    public void setEnd_airport(String end_airport) {
        this.end_airport = end_airport;
    }
}
