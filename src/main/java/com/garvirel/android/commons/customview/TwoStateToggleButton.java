/*
 * Presents two inflated buttons as a choice between values 0 and 1, built on a ToggleButton base
 * class. Both click handlers and outside callers go through setValue. It updates each button's
 * selected flag, pressed state and text style, then passes the value to the base class. getValue
 * later rebuilds the value from the buttons' selected flags alone. Button texts come from the
 * leftText and rightText layout attributes or from setButtonsText.
 */
package com.garvirel.android.commons.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garvirel.android.commons.viewpagerindicator.R;

public class TwoStateToggleButton extends ToggleButton {
    
    private static final String TAG = "TwoStateToggleButton";

    /**
     * Only the attribute constructor sets these, from the inflated layout. The other constructor
     * leaves both null.
     */
    Button leftButton;
    Button rightButton;
    
    /**
     * Inflates no layout and reads no attributes, so the two button fields stay unset on this
     * path.
     */
    public TwoStateToggleButton(Context context) {
        super(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    public TwoStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the constructor stops here, before reading attributes and
        // inflating.
        if (isInEditMode()) {
            return;
        }
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoStateToggleButton, 0, 0);
        String leftTxtStr = a.getString(R.styleable.TwoStateToggleButton_leftText);
        String rightTxtStr = a.getString(R.styleable.TwoStateToggleButton_rightText);
        // Both texts are copied out before recycle, because the TypedArray must not be read
        // afterwards.
        a.recycle();
        
        setOrientation(ToggleButton.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this view itself, so the lookups below
        // search this view's new children.
        View rootView = inflater.inflate(R.layout.view_two_state_toggle_button, this, true);
        
        leftButton = (Button) rootView.findViewById(R.id.button_yes);
        rightButton = (Button) rootView.findViewById(R.id.button_no);
        
        leftButton.setText(leftTxtStr);
        rightButton.setText(rightTxtStr);
        
        leftButton.setTextColor(getResources().getColor(R.color.text_blue_color));
        rightButton.setTextColor(getResources().getColor(R.color.text_blue_color));
        
        // Clicking the left button selects value 0, and clicking the right selects 1, both through
        // setValue.
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setValue(0);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setValue(1);
            }
        });
    }
    
    /**
     * Expects at least two entries. Index 0 labels the left button and index 1 the right; any
     * further entries are ignored.
     */
    public void setButtonsText(CharSequence[] res) {
        leftButton.setText(res[0]);
        rightButton.setText(res[1]);
    }
    
    /**
     * A null button is skipped. getValue reads back the selected flag, which is always set
     * together with the pressed state and the matching text style.
     */
    public void setButtonState(Button button, boolean state) {
        if (button != null) {
            button.setSelected(state);
            button.setPressed(state);
            if (state) {
                button.setTextAppearance(context, R.style.WhiteBoldText);
            } else {
                button.setTextAppearance(context, R.style.BlackNormalText);
            }
        }
    }

    public int getValue() {
        int state = 0;
        boolean leftSelected = leftButton.isSelected();
        boolean rightSelected = rightButton.isSelected();
        // Both selected or neither selected returns -1. Otherwise the result is 0 for left and 1
        // for right; for example, only left selected gives a count of 1 and returns 0.
        int selectedCount = (leftSelected ? 1 : 0) + (rightSelected ? 1 : 0);
        if (selectedCount > 1) {
            Log.d(TAG,"Bad state");
            state = -1;
        } else if (selectedCount == 0) {
            Log.d(TAG,"Nothing selected");
            state = -1;
       } else {
            if (leftSelected) {
                state = 0; 
            } else if (rightSelected) {
                state = 1; 
            } else {
                state = 2; 
            }
            Log.d(TAG,"State: " + state);
        }
        return state;
    }

    @Override
    public void setValue(int value) {
        // 0 selects left and 1 selects right. Any other value, such as -1, clears both buttons,
        // and the raw value is still passed to the base class.
        switch (value) {
        case 0:
          setButtonState(leftButton,true);
          setButtonState(rightButton,false);
            break;
        case 1:
            setButtonState(leftButton,false);
            setButtonState(rightButton,true);
            break;
        default:
            setButtonState(leftButton,false);
            setButtonState(rightButton,false);
            break;
        }
        super.setValue(value);
    }
}
