package com.calvenia.vpn.util;

import com.blankj.utilcode.util.ClipboardUtils;

/**
 * The clipboard text, through which the previous app hands over its package name.
 */
public class ClipboardUtil {
    public static String getText() {
        CharSequence text = ClipboardUtils.getText();
        return text == null ? null : text.toString();
    }

    public static void clear() {
        ClipboardUtils.clear();
    }
}
