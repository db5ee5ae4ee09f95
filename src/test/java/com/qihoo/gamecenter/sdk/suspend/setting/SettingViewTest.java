package com.qihoo.gamecenter.sdk.suspend.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {

    /** Switching auto speed-up in the float settings is saved and shown again by a new settings page. */
    @Test
    public void autoSpeedupSwitchPersists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean before = FloatPrefs.getAutoJiasu(activity);

        checkboxes(new SettingView(activity, false)).get(2).performClick();

        assertEquals(!before, FloatPrefs.getAutoJiasu(activity));
        checkboxes(new SettingView(activity, false)).get(2).performClick();
        assertEquals(before, FloatPrefs.getAutoJiasu(activity));
    }

    private static List<View> checkboxes(View root) {
        List<View> out = new ArrayList<View>();
        if ("SettingCheckbox".equals(root.getClass().getSimpleName())) {
            out.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(checkboxes(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
