/*
 * A TextView that also holds a string array, given through setArray.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.widget.TextView;

public class SprinerTextView extends TextView {

    private String[] array;

    public SprinerTextView(Context context) {
        super(context);
    }

    public void setArray(String[] array) {
    	this.array = array;
    }

}
