/*
 * Shows the image of a MessageOuter in a full-screen dialog and reports its dismissal to the host
 * activity. onAttach casts the activity to MessageDialogListener, so a host must implement it, and
 * the bitmap and message must be set before the dialog is created. Touching the image, clicking
 * the button, or releasing Back each dismisses the dialog and calls onDismissMessageDialog; touch
 * and click share counter and notify at most once between them, while Back notifies on every
 * release.
 */
package com.alroto.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.model.MessageOuter;

public class MessageDialog extends DialogFragment {

  public final static String MESSAGE_DIALOG = "com.alroto.android.dialog.MessageDialog";

  private MessageOuter message;
  private MessageDialogListener messageDialogListener;
  private Bitmap imageBitmap;
  private String innerText;
  /**
   * Stays 0 until the touch or click handler first notifies the listener; after that, those
   * handlers only dismiss.
   */
  private int counter = 0;

  private boolean isTab = false;
  private ImageView imageView;

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View view = getActivity().getLayoutInflater().inflate(R.layout.message_dialog, null);
    builder.setView(view);

    /** Image preperations */
    imageView = (ImageView) view.findViewById(R.id.message_dialog_image);

    // Tablets show the whole image scaled inside the view; other devices fill the view and crop
    // the edges.
    if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
      isTab = true;
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    } else {
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    // Keeps the screen awake while the image is shown; onDetach turns this off.
    imageView.setKeepScreenOn(true);

    if (getImageBitmap() != null) {
      imageView.setImageBitmap(getImageBitmap());
    }

    // onTouch fires for every touch event, such as down, move and up, so counter is what limits
    // the listener to one call; returning true consumes each event.
    imageView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        MessageDialog.this.dismiss();
        if (counter == 0) {
          messageDialogListener.onDismissMessageDialog(MessageDialog.this, getMessage());
          counter++;
        }
        return true;
      }
    });

    Button messageBtn = (Button) view.findViewById(R.id.message_dialog_btn);
    messageBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
    messageBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MessageDialog.this.dismiss();
        if (counter == 0) {
          messageDialogListener.onDismissMessageDialog(MessageDialog.this, getMessage());
          counter++;
        }
      }
    });

    return builder.create();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  public Bitmap getImageBitmap() {
    return imageBitmap;
  }

  public void setImageBitmap(Bitmap imageBitmap) {
    this.imageBitmap = imageBitmap;
  }

  public String getInnerText() {
    return innerText;
  }

  public void setInnerText(String innerText) {
    this.innerText = innerText;
  }

  public MessageOuter getMessage() {
    return message;
  }

  public void setMessage(MessageOuter message) {
    this.message = message;
  }

  public interface MessageDialogListener {
    public void onDismissMessageDialog(DialogFragment dialog, MessageOuter message);
  }

  @Override public void onDetach() {
    messageDialogListener = null;
    // imageView is assigned in onCreateDialog, so this relies on the dialog having been created
    // before detaching.
    imageView.setKeepScreenOn(false);
    super.onDetach();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // A host activity that does not implement MessageDialogListener fails here with a
      // ClassCastException naming the activity.
      messageDialogListener = (MessageDialogListener) activity;
    } catch (ClassCastException e) {
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(
          activity.toString() + "must implement MessageDialogListener");
    }
  }

  @Override public void onStart() {
    super.onStart();
    Dialog d = getDialog();

    if (d != null) {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      // Setting the window layout in onStart, once the dialog window exists, makes it fill the
      // screen in both directions.
      d.getWindow().setLayout(width, height);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Only the ACTION_UP of Back is handled, so one press dismisses and notifies once; other keys
    // return false and keep their default handling.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override public boolean onKey(DialogInterface dialog, int keyCode,
          KeyEvent event) {

        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          MessageDialog.this.dismiss();
          messageDialogListener.onDismissMessageDialog(MessageDialog.this, getMessage());
          handled = true;
        }
        return handled;
      }
    });
  }
}
