/*
 * Handles taps on an expression grid cell by editing the chat input box, but only while text input
 * is showing, that is, while the keyboard-mode button is not visible. The delete cell removes
 * either a whole bracketed expression token or one character before the cursor. Any other cell
 * looks up its name as a field on SmileUtils and appends that expression's text.
 */
package com.mt.wbl.android.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mt.wbl.android.util.SmileUtils;
import com.mt.wbl.android.widget.ExpressionAdapter;

import java.lang.reflect.Field;

class ExpressionItemClickListener
    implements android.widget.AdapterView.OnItemClickListener {

    final MiActivity activity;
    final ExpressionAdapter adapter;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // substring(1) drops the first character of the cell name, so "delete_expression" becomes
        // "elete_expression" and "eee_1" becomes "ee_1", which is the field name looked up below.
        String name = adapter.getItem(position).substring(1);
        try {
            if (activity.btnChatRoomKeyboard.getVisibility() != View.VISIBLE) {
                if (name.equals("elete_expression")) {
                    if (!TextUtils.isEmpty(activity.etChatRoomContent.getText())) {
                        int selectionStart = activity.etChatRoomContent.getSelectionStart();
                        // With the cursor at the start of the box there is nothing before it to
                        // delete.
                        if (selectionStart > 0) {
                            String beforeCursor = activity.etChatRoomContent.getText().toString().substring(0, selectionStart);
                            if (beforeCursor.lastIndexOf("[") != -1) {
                                // The token runs from the last "[" before the cursor up to the
                                // cursor. Example: for "ab[xy]" with the cursor at 6 the token is
                                // "[xy]"; if SmileUtils knows it, positions 2 to 6 are removed,
                                // otherwise only position 5.
                                String token = beforeCursor.substring(beforeCursor.lastIndexOf("["), selectionStart);
                                if (SmileUtils.containsKey(token))
                                    activity.etChatRoomContent.getEditableText().delete(beforeCursor.lastIndexOf("["), selectionStart);
                                else
                                    activity.etChatRoomContent.getEditableText().delete(selectionStart - 1, selectionStart);
                            } else {
                                activity.etChatRoomContent.getEditableText().delete(selectionStart - 1, selectionStart);
                            }
                        }
                    }
                } else {
                    // Looks up a public static String field named name on SmileUtils. A missing field
                    // throws and is only logged.
                    Class smileUtilsClass = Class.forName("com.mt.wbl.android.util.SmileUtils");
                    Field field = smileUtilsClass.getField(name);
                    // The field's value goes through getSmiledText and is appended at the end of
                    // the box, not at the cursor.
                    activity.etChatRoomContent.append(SmileUtils.getSmiledText(activity, (String) field.get(null)));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    ExpressionItemClickListener(MiActivity activity, ExpressionAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }
}
