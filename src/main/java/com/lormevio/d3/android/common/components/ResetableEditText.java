/*
 * A text field paired with a reset button, inflated from resetable_edit_text. The button is
 * visible only while the field has focus and holds text, and tapping it empties the field. Setters
 * pass through to the inner FontAwareEditText behind null checks. Focus events update the button
 * first and then go to an optional delegate. Every text change reports to an optional
 * ContentChangedListener.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

public class ResetableEditText extends LinearLayout {
    protected Button btnReset;
    protected FontAwareEditText editText;
    /**
     * Receives each focus change after the reset button's visibility has been updated.
     */
    private View.OnFocusChangeListener onFocusChangedListenerDelegate;
    private ContentChangedListener contentChangedListener;
    private static final String TAG = ResetableEditText.class.getName();

    public ResetableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        new FontAwareRadioButton(context);
        setupViews(context, attrs);
    }

    public ResetableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public ResetableEditText(Context context) {
        super(context);
        setupViews(context, null);
    }

    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setHint(int hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setSingleLine(boolean singleLine) {
        if (editText != null) {
            editText.setSingleLine(singleLine);
        }
    }

    public void setTextOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangedListenerDelegate = onFocusChangeListener;
    }

    public void setContentChangedListener(ContentChangedListener listener) {
        this.contentChangedListener = listener;
    }

    public void setInputType(int type) {
        if (editText != null) {
            final Typeface typeface = editText.getTypeface();
            editText.setInputType(type);
            editText.setTypeface(typeface);	// setInputType can replace the typeface, so restore it
        }
    }

    public void setInputAsEmail() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * Each call adds another formatting watcher to the field.
     */
    public void setInputAsPhoneNumber() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        attachPhoneFormatter();
    }

    private void attachPhoneFormatter() {
        if (editText != null) {
            editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
    }

    /**
     * Uses the phone input class without the formatter.
     */
    public void setInputAsZipCode() {
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setInputAsPassword() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Replaces any existing filters with this single length limit.
     */
    public void setInputMaxLength(int maxLength) {
        if (editText != null) {
            InputFilter filters[] = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(filters);
        }
    }


    /**
     * Returns null if the inner field was never found.
     */
    public ViewGroup.LayoutParams getInputLayoutParams() {
        ViewGroup.LayoutParams layoutParams = null;
        if (editText != null) {
            layoutParams = editText.getLayoutParams();
        }

        return layoutParams;
    }


    public void setInputLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (editText != null) {
            editText.setLayoutParams(layoutParams);
        }
    }


    public FontAwareEditText getTextEdit() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String str) {
        if (editText != null) {
            editText.setText(str);
        }
    }

    /**
     * getText reads editText directly, so this returns null only when the field's Editable is
     * null.
     */
    public String getTextContent() {
        String str = null;
        if (getText() != null) {
            str = getText().toString();
        }

        return str;
    }

    /**
     * inflateLayout has to run first because every later step uses btnReset or editText. INVISIBLE
     * keeps the button's space, so the field does not shift when the button appears.
     */
    void setupViews(Context context, AttributeSet attrs) {
        inflateLayout();
        btnReset.setVisibility(View.INVISIBLE);
        setupResetClickListener();
        setFocusChangeListener();
        setTextChangeListener();
        setFont(context, attrs);
    }


    /**
     * Children are found by position: index 0 must be the FontAwareEditText and index 1 the
     * Button, or the casts fail.
     */
    protected void inflateLayout() {
        LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater.inflate(R.layout.resetable_edit_text, this, true);
        editText = (FontAwareEditText) getChildAt(0);
        btnReset = (Button) getChildAt(1);
    }

    /**
     * Skipped without XML attributes and in the editor preview. FontAware index 0 is the font name
     * and index 1 the style. ResourcedText index 0 is the text and index 1 the hint, both resolved
     * through the project's TextUtils. A failure is logged so construction continues, and both
     * arrays are recycled in every case.
     */
    protected  void setFont(Context context, AttributeSet attrs){
        if (attrs != null && !isInEditMode()) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs,
                    R.styleable.FontAware);
            TypedArray attrsRes = context.obtainStyledAttributes(attrs,
                    R.styleable.ResourcedText);
            try {
                String fontName = attrsArray.getString(0);
                String fontStyle = attrsArray
                        .getString(1);
                Typeface typeFace = FontFactory.getFont(context, fontName, fontStyle);
                editText.setTypeface(typeFace);
                String text = attrsRes.getString(0);
                String hint = attrsRes.getString(1);
                if (text != null) {
                    setText(TextUtils.getString(context, text));
                }
                if (hint != null) {
                    setHint(TextUtils.getString(context, hint));
                }
            }catch(Exception ex){
                AppLogger.e(TAG, "Exception ",  ex);
            } finally {
                attrsArray.recycle();
                attrsRes.recycle();
            }
        }
    }

    /**
     * Clearing the text fires the text watcher, which hides the button and notifies the content
     * listener.
     */
    void setupResetClickListener() {
        btnReset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    void setFocusChangeListener() {
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnReset.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    btnReset.setVisibility(View.INVISIBLE);
                }

                if (onFocusChangedListenerDelegate != null) {
                    onFocusChangedListenerDelegate.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * afterTextChanged runs for programmatic setText and for reset clears as well as for typing.
     */
    void setTextChangeListener() {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btnReset.setVisibility(editText.isFocused() ? View.VISIBLE : View.INVISIBLE);
                } else {
                    btnReset.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                onContentChanged();
            }
        });
    }

    /**
     * Locks or unlocks the inner edit text and its reset button with this view; a layout's own
     * enabled flag does not reach its children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        btnReset.setEnabled(enabled);
    }

    public void setHintTextColor(int color) {
        if (editText != null) {
            editText.setHintTextColor(color);
        }
    }

    /**
     * Clears focus only from the inner field and does not call the parent implementation.
     */
    @Override
    public void clearFocus() {
        if (editText != null) {
            editText.clearFocus();
        }
    }

    private void onContentChanged() {
        if (contentChangedListener != null) {
            contentChangedListener.onContentChanged();
        }
    }

    public interface ContentChangedListener {
        public void onContentChanged();
    }
}
