/*
 * Stand-in for the chat SDK's checked exception, thrown when the relay refuses or can't be reached.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException() {
    }

    public EaseMobException(String message) {
        super(message);
    }
}
