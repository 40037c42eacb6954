/*
 * Reusable alert built on one CustomBorderDialog created from the server_error_dialog layout,
 * showing a title, a linkified message and one or two buttons. The show overloads resolve resource
 * ids to strings or supply defaults. Most of them then call an eight-argument show, which logs
 * notice and error events and posts the actual update to the main thread. The inner builder binds
 * the views and makes this object the click handler, so onClick closes the dialog and then runs
 * the caller's listener for the tapped button. The disableDismiss form instead hands button one
 * straight to its listener once the dialog is shown.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

/**
 * A simple MessageBox to display the error to the user.
 * <p/>
 * The MessageBox is generic enough to present the title, message and the two
 * buttons layout. It also hyper linkifies the text displayed in the dialog.
 * Finally, it is possible to set the listener callback for each button.
 */
public class MessageBox implements OnClickListener {
    /**
     * Caller callbacks for the two buttons; each show clears them and the posted update replaces
     * them.
     */
    View.OnClickListener listenerOne;
    View.OnClickListener listenerTwo;
    /**
     * View references assigned only in MessageBoxBuilder.setupComponents; show's posted update
     * relies on them being set.
     */
    TextView title;
    TextView messageText;
    Button buttonOne;
    CustomBorderDialog.Builder messageBoxBuilder;
    Context mContext;
    Button buttonTwo;


    /**
     * One dialog instance reused by every show, so its earlier content is overwritten instead of a
     * new dialog being built.
     */
    CustomBorderDialog customDialog;

    public MessageBox(Context context) {
        mContext = context;
        messageBoxBuilder = new MessageBoxBuilder(mContext);
        customDialog = messageBoxBuilder.create(R.layout.server_error_dialog);
    }

    /**
     * Single-button form: button two's text and listener are null, which hides button two, and the
     * dialog is cancelable.
     */
    public void show(int title, int message, int buttonText, OnClickListener listener, OnCancelListener onCancelListener) {
    show(TextUtils.getString(mContext, title), TextUtils.getString(mContext, message),
                TextUtils.getString(mContext, buttonText), listener, null,null, onCancelListener, true);
    }
    
    /**
     * Two-button form; all four resource ids, including buttonTwoText, are resolved through
     * TextUtils.getString.
     */
    public void show(int title, int message, int buttonOneText, OnClickListener listenerOne,int buttonTwoText, OnClickListener listenerTwo, OnCancelListener onCancelListener) {
        show(TextUtils.getString(mContext, title), TextUtils.getString(mContext, message),
                TextUtils.getString(mContext, buttonOneText), listenerOne, TextUtils.getString(mContext, buttonTwoText),listenerTwo, onCancelListener, true);
        }

    public void show(String title, String message, String buttonText, OnClickListener listener, OnCancelListener onCancelListener) {
    show(title, message, buttonText, listener, null, null, onCancelListener, true);
    }
    
    /**
     * Same as the earlier single-button form, but the caller chooses whether the dialog is
     * cancelable.
     */
    public void show(int title, int message, int buttonText, OnClickListener listener, OnCancelListener onCancelListener,boolean isCancelable) {
    show(TextUtils.getString(mContext, title), TextUtils.getString(mContext, message),
                TextUtils.getString(mContext, buttonText), listener, null,null, onCancelListener, isCancelable);
    }
    
    public void show(int title, int message, int buttonOneText, OnClickListener listenerOne,int buttonTwoText, OnClickListener listenerTwo, OnCancelListener onCancelListener,boolean isCancelable) {
        show(TextUtils.getString(mContext, title), TextUtils.getString(mContext, message),
                TextUtils.getString(mContext, buttonOneText), listenerOne, TextUtils.getString(mContext, buttonTwoText),listenerTwo, onCancelListener, isCancelable);
        }

    public void show(String title, String message, String buttonText, OnClickListener listener, OnCancelListener onCancelListener,boolean isCancelable) {
    show(title, message, buttonText, listener, null, null, onCancelListener, isCancelable);
    }

    /**
     * Each call sends both a notice and an error Mixpanel event with the message and title, before
     * the dialog update is even posted.
     */
    public void show(final String title,final String message, final String buttonOneText,final OnClickListener listenerOne,final String buttonTwoText,final OnClickListener listenerTwo, final OnCancelListener onCancelListener,final boolean isCancelable) {
            // Listeners are cleared on the calling thread before the update is posted, so a tap on
            // an already open dialog in the meantime only closes it.
            this.listenerOne = null;
            this.listenerTwo = null;
            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, message, title);
            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, message, title);
            // Dialog views must be touched on the UI thread, so the update is posted to the main
            // looper and this method can be called from any thread.
            Handler mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // An open dialog is dismissed first so the same instance can be refilled and
                    // shown again.
                    if (isShowing()) {
                        closeDialog();
                    }
                    setOnCancelListener(onCancelListener);
                    MessageBox.this.title.setText(title);
                    messageText.setText(message);
                    // A null label becomes an empty string; for button two the null also hides the
                    // button a few steps later.
                    buttonOne.setText((buttonOneText == null) ? "" : buttonOneText);
                    buttonTwo.setText((buttonTwoText == null) ? "" : buttonTwoText);
                    MessageBox.this.listenerOne = listenerOne;
                    MessageBox.this.listenerTwo = listenerTwo;
                    // Linkify.ALL detects web, email, phone and map addresses. Link taps only
                    // respond with LinkMovementMethod, so it is installed only when a link was
                    // found.
                    if(Linkify.addLinks(messageText, Linkify.ALL)){
                        messageText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    buttonTwo.setVisibility((buttonTwoText == null)?View.GONE:View.VISIBLE);
                    customDialog.setCancelable(isCancelable);
                    // Clearing the show listener and reattaching this object to button one undo
                    // what an earlier disableDismiss call set up.
                    customDialog.setOnShowListener(null);
                    buttonOne.setOnClickListener(MessageBox.this);
                    customDialog.show();
                }
                });
        }
    
    
 /**
  * When disableDismiss is true, button one's click handler is replaced by listenerOne once the
  * dialog shows. Tapping it then no longer closes the dialog through onClick. An ordinary show
  * on this instance restores the MessageBox handler on button one.
  */
 public void show(final String title,final String message, final String buttonOneText,final OnClickListener listenerOne,final String buttonTwoText,final OnClickListener listenerTwo, final OnCancelListener onCancelListener,final boolean isCancelable, boolean disableDismiss) {
        // With false, this behaves exactly like the eight-argument show.
        if(!disableDismiss){
            show(title, message, buttonOneText, listenerOne, buttonTwoText, listenerTwo, onCancelListener, isCancelable);
        }else{
            this.listenerOne = null;
            this.listenerTwo = null;
            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, message, title);
            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, message, title);
            Handler mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (isShowing()) {
                        closeDialog();
                    }
                    setOnCancelListener(onCancelListener);
                    MessageBox.this.title.setText(title);
                    messageText.setText(message);
                    buttonOne.setText((buttonOneText == null) ? "" : buttonOneText);
                    buttonTwo.setText((buttonTwoText == null) ? "" : buttonTwoText);
                    MessageBox.this.listenerOne = listenerOne;
                    MessageBox.this.listenerTwo = listenerTwo;
                    if(Linkify.addLinks(messageText, Linkify.ALL)){
                        messageText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    buttonTwo.setVisibility((buttonTwoText == null)?View.GONE:View.VISIBLE);
                    customDialog.setCancelable(isCancelable);
                    // Button one gets its new handler only after the dialog is shown; until then
                    // it keeps whichever handler an earlier show left on it.
                    customDialog.setOnShowListener(new OnShowListener() {
                        
                        @Override
                        public void onShow(DialogInterface dialog) {
                            buttonOne.setOnClickListener(listenerOne);
                            
                        }
                    });
                    customDialog.show();
                }

            });
        }
        
            
    }
    /**
     * Dismisses first, then compares the view by identity to pick the stored listener; with a null
     * listener the tap only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        closeDialog();
        if (v == buttonOne && listenerOne != null) {
            listenerOne.onClick(v);
        }
        if(v==buttonTwo && listenerTwo!=null){
            listenerTwo.onClick(v);
        }
    }

    /**
     * Asks the builder rather than the dialog, and returns false when the builder is missing.
     */
    public boolean isShowing() {
        return messageBoxBuilder != null && messageBoxBuilder.isShowing();
    }

    public void closeDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
        }
    }

    private void setOnCancelListener(OnCancelListener onCancelListener) {
        customDialog.setOnCancelListener(onCancelListener);
    }
    /**
     * Inner, non-static class so that setupComponents can assign MessageBox's view fields and
     * register it as the listener for both buttons.
     */
    class MessageBoxBuilder extends CustomBorderDialog.Builder {

        public MessageBoxBuilder(Context context) {
            super(context);
        }

        @Override
        public void setupComponents(CustomBorderDialog dialog, LinearLayout layout) {
            title = (TextView) layout.findViewById(R.id.server_error_txt_title);
            messageText = (TextView) layout.findViewById(R.id.server_error_message);
            buttonOne = (Button) layout.findViewById(R.id.btn_one);
            buttonOne.setOnClickListener(MessageBox.this);
            buttonTwo = (Button) layout.findViewById(R.id.btn_two);
            buttonTwo.setOnClickListener(MessageBox.this);
        }

    }

}
