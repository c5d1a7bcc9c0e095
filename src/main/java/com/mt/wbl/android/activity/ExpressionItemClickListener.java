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

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        // Drops the first character: "delete_expression" becomes "elete_expression", and "eee_5"
        // becomes "ee_5", the SmileUtils field name read below.
        String s = adapter.getItem(i).substring(1);
        try {
            // Emoji input works only in text mode, that is, while the keyboard-mode button is
            // hidden.
            if (activity.btnChatRoomKeyboard.getVisibility() != View.VISIBLE) {
                if (s.equals("elete_expression")) {
                    if (!TextUtils.isEmpty(activity.etChatRoomContent.getText())) {
                        int j = activity.etChatRoomContent.getSelectionStart();
                        if (j > 0) {
                            String s1 = activity.etChatRoomContent.getText().toString().substring(0, j);
                            // Deletes a whole emoji token when the text from the last "[" to the
                            // cursor is a SmileUtils key. For "ab[x]" with the cursor at 5, "[x]"
                            // (2 to 5) is deleted if it is a key; otherwise one character is
                            // deleted.
                            if (s1.lastIndexOf("[") != -1) {
                                String s2 = s1.substring(s1.lastIndexOf("["), j).toString();
                                if (SmileUtils.containsKey(s2))
                                    activity.etChatRoomContent.getEditableText().delete(s1.lastIndexOf("["), j);
                                else
                                    activity.etChatRoomContent.getEditableText().delete(j - 1, j);
                            } else {
                                activity.etChatRoomContent.getEditableText().delete(j - 1, j);
                            }
                        }
                    }
                } else {
                    // Looks up a public static String field named s on SmileUtils. A missing field
                    // throws and is only logged.
                    Class class1 = Class.forName("com.mt.wbl.android.util.SmileUtils");
                    Field field = class1.getField(s);
                    activity.etChatRoomContent.append(SmileUtils.getSmiledText(activity, (String) field.get(null)));
                }
            }
        }
        catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    ExpressionItemClickListener(MiActivity activity, ExpressionAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }
}
