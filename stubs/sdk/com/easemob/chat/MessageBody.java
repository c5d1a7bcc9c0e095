/*
 * Stand-in for the chat SDK's message body base class.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
