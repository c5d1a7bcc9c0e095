/*
 * Adds nothing to BaseMiMessage; its constructor passes all four values straight through.
 */
package com.mt.wbl.android.mi.message;

public class MiPayMessage extends BaseMiMessage {
    public MiPayMessage(long msg_id, int isMine, int msg_type, int status){
        super(msg_id, isMine, msg_type, status);
    }
}
