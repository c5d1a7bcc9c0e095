/*
 * Stand-in for the chat SDK's event listener interface: the one callback the app overrides.
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
