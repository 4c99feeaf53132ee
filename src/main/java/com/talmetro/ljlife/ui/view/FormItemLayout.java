/*
 * Builds a single-line form field in code: an optional icon on the left, an EditText filling the
 * middle, and an image on the right that either clears the text or toggles password visibility.
 * Layout attributes read by the two-argument constructor set the icons, the right image's
 * behaviour, the maximum length, the accepted pattern, the hint and the keyboard type. init then
 * creates the three children in order, because the EditText is placed to the right of the left
 * image by id and the right image acts on the EditText. Every change to the text passes through a
 * length filter and then a pattern filter, and a static helper ties a button's enabled state to a
 * group of fields being non-empty.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmetro.ljlife.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录输入文本label
 *
 */
public class FormItemLayout extends RelativeLayout {

    /**
     * Values for the rightType attribute: TYPE_CLEAR and TYPE_VISIBILITY choose what the right
     * image does, and any other value leaves it a plain image.
     */
    public static final int TYPE_CLEAR = 1;
    public static final int TYPE_VISIBILITY = 2;
    /**
     * Values for the inputType attribute, turned into keyboard classes by setInput.
     */
    public static final int TYPE_INT = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_STRING = 5;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private EditText mEditText;
    /**
     * Regular expression that the whole inserted text must match; the default accepts any
     * single-line text.
     */
    private String mRegPattern = ".*";

    private int mLeftDrawable;
    private int mRightDrawable;
    private int mRightType;

    // 12, as when the attribute is not set, also for layouts built without attributes.
    private int mMaxChars = 12;
    private String mHintText;
    /**
     * Stays zero unless the attribute constructor sets it; setInput treats zero like TYPE_STRING,
     * giving plain text.
     */
    private int mInputType;


    public FormItemLayout(Context context) {
        super(context);
        init(context);
    }


    public FormItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FormItemLayout, 0, 0);
        if (attr != null) {
            mLeftDrawable = attr.getResourceId(R.styleable.FormItemLayout_leftDrawable, 0);
            mRightDrawable = attr.getResourceId(R.styleable.FormItemLayout_rightDrawable, 0);
            // Defaults to TYPE_CLEAR, so a field with a right drawable but no rightType gets the
            // clear button.
            mRightType = attr.getInteger(R.styleable.FormItemLayout_rightType, TYPE_CLEAR);
            mMaxChars = attr.getInteger(R.styleable.FormItemLayout_maxChars, 12);
            // keep the match-all default when no pattern is given
            String regPattern = attr.getString(R.styleable.FormItemLayout_regPattern);
            if (regPattern != null) {
                mRegPattern = regPattern;
            }
            mHintText = attr.getString(R.styleable.FormItemLayout_hintText);
            mInputType = attr.getInteger(R.styleable.FormItemLayout_inputType, TYPE_STRING);
            attr.recycle();
        }
        init(context);
    }


    /**
     * Reads no attributes, so no icons are set, the length limit stays 12, the pattern accepts any
     * text and the keyboard is plain text.
     */
    public FormItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must run after the attribute fields are set, since it applies them while building the
     * children; the left image gets its fixed id first so that the EditText's RIGHT_OF rule can
     * refer to it.
     */
    private void init(Context context) {
        mLeftImage = new ImageView(context);
        mLeftImage.setId(R.id.left_drawable);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        addView(mLeftImage, layoutParams);
        if (mLeftDrawable != 0) {
            setLeftDrawable(mLeftDrawable);
        }
        mEditText = new EditText(context);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The EditText spans to the parent's right edge less this margin; the right image is
        // aligned to that same edge and is added later, so it is drawn above the EditText.
        layoutParams1.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.sign_in_right_margin);
        layoutParams1.addRule(CENTER_VERTICAL, TRUE);
        layoutParams1.addRule(RIGHT_OF, mLeftImage.getId());
        mEditText.setBackgroundColor(context.getResources().getColor(R.color.white));
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_normal));
        mEditText.setTextColor(context.getResources().getColor(R.color.gray_dark));
        mEditText.setHintTextColor(context.getResources().getColor(R.color.gray_light));
        mEditText.setSingleLine();
        mEditText.setPadding(0, 0, 0, 0);
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        // Set before setRightDrawable runs, so a TYPE_VISIBILITY field ends up with the password
        // input type instead of this one.
        mEditText.setInputType(setInput(mInputType));
        addView(mEditText, layoutParams1);
        if (!TextUtils.isEmpty(mHintText)) {
            setHintText(mHintText);
        }
        // Filters run in array order, so the pattern filter sees text already cut down to
        // mMaxChars.
        mEditText.setFilters(new InputFilter[]{getLengthFilter(), getRegFilter()});
        mRightImage = new ImageView(context);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(ALIGN_PARENT_RIGHT, TRUE);
        layoutParams2.addRule(CENTER_VERTICAL, TRUE);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.sign_in_left_padding);
        mRightImage.setPadding(padding, padding, 0, padding);
        addView(mRightImage, layoutParams2);
        if (mRightDrawable != 0) {
            setRightDrawable(mRightDrawable);
        }

    }

    /**
     * Also pads the icon on its right to space it from the EditText; returns this so calls can be
     * chained.
     */
    public FormItemLayout setLeftDrawable(int resId) {
        mLeftImage.setImageResource(resId);
        int paddingR = getContext().getResources().getDimensionPixelSize(R.dimen.sign_in_left_margin);
        mLeftImage.setPadding(0, 0, paddingR, 0);
        return this;
    }


    /**
     * Each call with TYPE_CLEAR registers another watcher on the field; with TYPE_VISIBILITY it
     * resets the toggle to hidden and switches the field to password input.
     */
    public FormItemLayout setRightDrawable(int resId) {
        mRightImage.setImageResource(resId);
        switch (mRightType) {
            case TYPE_CLEAR:
                // The clear button starts hidden and, through the watcher, is visible and
                // clickable only while the field holds text.
                mRightImage.setVisibility(INVISIBLE);
                mEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null || TextUtils.isEmpty(s.toString())) {
                            mRightImage.setVisibility(INVISIBLE);
                            mRightImage.setOnClickListener(null);
                        } else {
                            mRightImage.setVisibility(VISIBLE);
                            mRightImage.setOnClickListener(onClearClick);
                        }
                    }
                });
                break;

            case TYPE_VISIBILITY:
                // The tag records whether the password is currently shown; false at the start,
                // matching the password input type set next.
                mRightImage.setTag(false);
                mRightImage.setOnClickListener(onVisibilityClick);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            default:

        }

        return this;
    }


    /**
     * TYPE_INT gives the phone keyboard, TYPE_FLOAT the number keyboard, and anything else,
     * including 0 and TYPE_STRING, plain text.
     */
    public int setInput(int inputType) {

        if (inputType == TYPE_INT) {
            return InputType.TYPE_CLASS_PHONE;
        } else if (inputType == TYPE_FLOAT) {
            return InputType.TYPE_CLASS_NUMBER;
        } else {
            return InputType.TYPE_CLASS_TEXT;
        }
    }

    public FormItemLayout setHintText(int resId) {
        mEditText.setHint(resId);
        return this;
    }

    public FormItemLayout setHintText(String text) {
        mEditText.setHint(text);
        return this;
    }

    /**
     * Clearing the text fires the watcher installed for TYPE_CLEAR, which hides the button again.
     */
    private OnClickListener onClearClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mEditText.setText("");
        }
    };

    public ImageView getmRightImage() {
        return mRightImage;
    }

    public ImageView getLeftImage() {
        return mLeftImage;
    }

    public EditText getEditText(){
        return mEditText;
    }

    private OnClickListener onVisibilityClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean passwordShown = ((boolean) mRightImage.getTag());
            // When the password is shown, switch back to hidden password input and the visible
            // icon; otherwise reveal the text and show the invisible icon. Either way the cursor
            // is put back at the end of the text.
            if (passwordShown) {
                mRightImage.setImageResource(R.drawable.sign_in_text_visible);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEditText.setSelection(mEditText.getText().length());
            } else {
                mRightImage.setImageResource(R.drawable.sign_in_text_invisible);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mEditText.setSelection(mEditText.getText().length());
            }
            // Flip the stored state so the next tap does the opposite.
            mRightImage.setTag(!passwordShown);
        }
    };

    public InputFilter getLengthFilter() {
        // Built from mMaxChars at the time of the call; init calls it after the constructor has
        // read the attribute.
        return new InputFilter.LengthFilter(mMaxChars);
    }

    public InputFilter getRegFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The pattern must match the whole inserted text, or the insertion is dropped by
                // returning an empty string; returning null keeps it unchanged. With pattern
                // [a-z]*, pasting "ab1" inserts nothing. A deletion passes an empty source, which
                // the default pattern accepts.
                Pattern pattern = Pattern.compile(mRegPattern);
                Matcher matcher = pattern.matcher(source);
                if (!matcher.matches()) {
                    return "";
                }

                return null;
            }
        };
    }


    /**
     * Enables the button only while every listed field is non-empty, checked again after each
     * change to any of them. The button is not touched until the first change, so the caller must
     * set its starting state.
     */
    public static void relativeButtonToEditText(final View button , final EditText... editTexts) {
        for (int i=0;i<editTexts.length;i++){
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean enable = true;
                    for (int i=0;i<editTexts.length;i++){
                        if (TextUtils.isEmpty(editTexts[i].getText())){
                            enable = false;
                            break;
                        }
                    }
                    button.setEnabled(enable);
                }
            });
        }

    }

}
