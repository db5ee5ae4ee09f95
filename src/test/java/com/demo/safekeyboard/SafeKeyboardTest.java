package com.demo.safekeyboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardTest {

    @Test
    public void typingOneFillsTheFirstBoxAndDeleteClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup layout = SafeKeyboard.getInstance().getDialogLayout(activity, false);
        ImageView firstBox = (ImageView) find(layout, ImageView.class, null);
        find(layout, Button.class, "1").performClick();
        assertNotNull(firstBox.getDrawable());
        find(layout, Button.class, "删除").performClick();
        assertNull(firstBox.getDrawable());
    }

    /** First view of the type (with the text, for buttons), depth first. */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((Button) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
