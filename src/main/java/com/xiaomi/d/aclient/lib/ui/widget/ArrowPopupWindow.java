/*
 * PopupWindow subclass that declares no members of its own.
 */
package com.xiaomi.d.aclient.lib.ui.widget;

import android.widget.PopupWindow;

public class ArrowPopupWindow extends PopupWindow {
}
