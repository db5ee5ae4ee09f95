/*
 * Creates and styles simple views for the payment screens: a card-number input, gray or black
 * TextViews, divider lines and a hint EditText. The card-number input regroups digits into blocks
 * of four while keeping the cursor in place. bindCardNumberInput attaches a TextWatcher that, on
 * every edit, unregisters itself, rewrites the whole text with spaces, moves the cursor and
 * registers again, so its own rewrite does not re-trigger it. The other factory methods each build
 * a new view per call.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;

public class PayViewFactory {

    /**
     * 创建信用卡input(自动添加空格, 每4位一组)
     */
    public static void bindCardNumberInput(final CustEditText et, final int maxLength) {
        //只允许输入数字跟空格
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        //禁止全屏输入法编辑界面
        et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The length limit counts separators, one space between each pair of groups. maxLength 16
        // gives 16/4 = 4, minus 1 since 16 % 4 == 0, so 3 spaces and max 19. maxLength 19 gives 4
        // spaces and max 23.
        int length = maxLength / 4;
        if (maxLength % 4 == 0) {
            length--;
        }
        //最大字符长度
        final int max = length + maxLength;
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});

        // 自动添加空格
        et.enableAddTextWatcher();
        et.confirmEnableAdd();
        et.addTextChangedListener(new TextWatcher() {
            // Number of characters the last edit replaced, as reported by beforeTextChanged; 0
            // means a pure insertion.
            private int lastCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the watcher first keeps s.replace below from calling afterTextChanged
                // again recursively.
                et.removeTextChangedListener(this);
                String value = formatWithSpaces(s);
                int srcLength = s.length();
                int tmpLength = value.length();
                // Cursor position in the unformatted text, taken before the rewrite.
                int orignPos = et.getSelectionStart();

                int cursorChange = 0;
                // With the cursor at the end it moves by the length change. For example, typing
                // the fifth digit into "12345" gives "1234 5", so the cursor goes from 5 to 6.
                if (orignPos == srcLength) {
                    cursorChange = tmpLength - srcLength;
                } else if (orignPos < srcLength) {
                    cursorChange = 1;
                    // Cursor positions 0 and 1 never shift.
                    if (orignPos > 1) {
                        if (lastCount > 0) {
                            // On a single-character delete the cursor steps back over a space just
                            // before it. For example, deleting "5" from "1234 5678" leaves "1234
                            // 678" with cursor 5; value.charAt(4) is a space, so the cursor moves
                            // to 4.
                            if (lastCount == 1) {
                                cursorChange = 0;
                                for (int i = 0; i < lastCount; i++) {
                                    if (value.charAt(orignPos - 1 - i) == ' ') {
                                        cursorChange = cursorChange - 1;
                                    }
                                }
                            } else if (lastCount > 1 && (orignPos % 5 == 0)) {
                                cursorChange = -1;
                            } else {
                                cursorChange = 0;
                            }
                        } else {
                            // On insertion, a cursor at 5, 10 or 15 gets a space inserted before
                            // it, so it advances one. For example, inserting "9" at index 4 of
                            // "1234 5678" gives "12349 5678" with cursor 5, which is reformatted
                            // to "1234 9567 8" with cursor 6.
                            if (orignPos % 5 == 0) {
                                cursorChange = 1;
                            } else {
                                cursorChange = 0;
                            }
                        }
                    } else {
                        cursorChange = 0;
                    }
                }

                // Correct the text value.
                s.replace(0, s.length(), value);

                // The cursor moves only if its target does not exceed max, the input's length
                // limit.
                if (max >= orignPos + cursorChange) {
                    et.setSelection(orignPos + cursorChange);
                }

                et.enableAddTextWatcher();
                et.confirmEnableAdd();
                et.addTextChangedListener(this);
            }

            // Drops every space and inserts one before each new group of four, e.g. "1234 567 8"
            // becomes "1234 5678"; empty input returns an empty string.
            private String formatWithSpaces(CharSequence s) {
                StringBuilder sb = new StringBuilder();
                int count = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        continue;
                    } else {
                        if ((count % 4 == 0) && count > 0) {
                            sb.append(' ');
                        }
                        sb.append(s.charAt(i));
                        count++;
                    }
                }

                return sb.toString();
            }
        });
    }

    /**
     * 创建灰色文字 TextView
     */
    public static TextView createGrayText(Context context,
                                          LayoutParams params) {
        return createTextView(context, params, Color.rgb(102, 102, 102));
    }

    /**
     * 创建黑色文字 TextView
     */
    public static TextView createBlackText(Context context,
                                           LayoutParams params) {
        return createTextView(context, params, Color.BLACK);
    }

    /**
     * 创建TextView
     */
    private static TextView createTextView(Context context,
                                           LayoutParams params, int color) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(params);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(context, 15));
        return tv;
    }

    /**
     * 创建一个分割view 水平分割线
     */
    public static View createHorizontalDivider(Context context) {
        // Default height is 1 pixel, since the LayoutParams height is in pixels, and the color is
        // opaque light gray 0xffdddddd.
        return createHorizontalDivider(context, 1);
    }

    /**
     * 创建一个分割view 水平分割线
     */
    public static View createHorizontalDivider(Context context, int height) {
        // Each call returns a new View with its own LinearLayout.LayoutParams, spanning the
        // parent's full width.
        View div = new View(context);
        div.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height));
        div.setBackgroundColor(0xffdddddd);

        return div;
    }

    /**
     * 创建一个分割view 水平分割线
     */
    public static View createHorizontalDivider(Context context, int height, int color) {
        View div = new View(context);
        div.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height));
        div.setBackgroundColor(color);

        return div;
    }

    /**
     * 创建一个分割view 垂直分割线
     */
    public static View createVerticalDivider(Context context) {
        // Default width is 1 pixel, in the same light gray, spanning the parent's full height.
        return createVerticalDivider(context, 1);
    }

    /**
     * 创建分割view 垂直分割线
     */
    public static View createVerticalDivider(Context context, int width) {
        View div = new View(context);
        div.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        div.setBackgroundColor(0xffdddddd);

        return div;
    }

    /**
     * 创建分割view 垂直分割线
     */
    public static View createVerticalDivider(Context context, int width, int color) {
        View div = new View(context);
        div.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        div.setBackgroundColor(color);

        return div;
    }

    /**
     * 创建hinttext
     */
    public static EditText createHintEditText(Context context, String hint, int width) {
        EditText et;
        et = new EditText(context);
        // Width is used as given, in pixels; height is 40 dp converted to pixels with dpToPx.
        et.setLayoutParams(new ViewGroup.LayoutParams(width, DeviceUtils
                .dpToPx(context, 40)));
        et.setSingleLine(true);
        et.setTextColor(Color.BLACK);
        et.setHint(hint);
        et.setGravity(Gravity.CENTER_VERTICAL);
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(
                context, 14));
        et.setBackgroundColor(Color.WHITE);
        return et;
    }
}
