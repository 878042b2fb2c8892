/*
 * A Dialog that shows the layout resource given at construction. The layout is inflated in
 * onCreate, so the content views exist only once the dialog has been created.
 */
package com.veldavio.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class LayoutDialog extends Dialog {

    private Context context;
    private int layoutResId;

    /**
     * A theme of 0 lets Dialog fall back to the context's default dialog theme.
     */
    public LayoutDialog(Context context, int layoutResID) {
        this(context, 0,layoutResID);
    }

    public LayoutDialog(Context context,int themeResId, int layoutResID) {
        super(context, themeResId);
        this.context=context;
        this.layoutResId =layoutResID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

}
