/*
 * Base class that MiPayMessage and MiTicketMessage extend, holding a message id, an isMine value,
 * a message type and a status, all set in the constructor. The fields are public as well as having
 * getters and setters, so any code can change them directly without going through the setters.
 */
package com.mt.wbl.android.mi.message;

public class BaseMiMessage {
    /**
     * A long, unlike the three int fields beside it.
     */
    public long msg_id;
    public int isMine;
    public int msg_type;
    public int status;

    public BaseMiMessage(long msg_id, int isMine, int msg_type, int status){
        this.msg_id = msg_id;
        this.isMine = isMine;
        this.msg_type = msg_type;
        this.status = status;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public int getIsMine() {
        return isMine;
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
