package com.ixneren.talkingfriends;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A one-time tip showing the given layout. A tap on it, outside it or back closes it.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = getLayoutInflater().inflate(layoutResId, null);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }
}
