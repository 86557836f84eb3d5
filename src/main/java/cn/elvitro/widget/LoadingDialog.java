/*
 * Keeps one shared loading dialog that callers show and dismiss through getInstance().
 */
package cn.elvitro.widget;

import android.app.Dialog;
import android.content.Context;

import cn.elvitro.R;

public class LoadingDialog {

    private Dialog dialog;
    private Context context;

    private LoadingDialog(){

    }

    public LoadingDialog show(Context context){
        this.context = context;
        // A new Dialog is built only when none is showing; while one is visible, another show call
        // keeps it and only the stored context changes.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context, R.style.r_dialog_style);
            dialog.setContentView(R.layout.widget_loading);
            dialog.show();
        }
        return this;
    }

    public LoadingDialog configOutSideCancelable(boolean cancelable){
        // Needs an earlier show call, since dialog is null until then.
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void dismiss(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static LoadingDialog loadingDialog = new LoadingDialog();
    public static LoadingDialog getInstance(){return loadingDialog;}
}
