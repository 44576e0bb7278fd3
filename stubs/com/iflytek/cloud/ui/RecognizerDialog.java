/*
 * Stand-in for the speech cloud SDK (not served by any registry): its recognition dialog, a plain dialog.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog extends Dialog {
    /**
     * The InitListener is never called here, unlike the SDK's dialog, which reports its init
     * result through onInit.
     */
    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
        setTitle("Speak now");
    }
}
