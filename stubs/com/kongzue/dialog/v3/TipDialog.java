/* Stand-in for DialogV3's TipDialog (com.kongzue.dialog, not served): a message in an AlertDialog. */
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.Context;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {
    public enum TYPE { WARNING, SUCCESS, ERROR, OTHER }

    public static TipDialog show(Context context, String message, TYPE type) {
        TipDialog tip = new TipDialog();
        // Stays until OK; the library's tip closes by itself.
        tip.dialog = new AlertDialog.Builder(context)
                .setTitle(type == TYPE.SUCCESS ? "成功" : type == TYPE.OTHER ? "提示" : type == TYPE.ERROR ? "错误" : "警告")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
        return tip;
    }
}
