package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity tracked by PageStack. A flow is a run of pages opened one from another: each page
 * carries the tags of the page that opened it (extra "page_tags"), and the first page of a flow
 * (opened from outside the module, or by QcoinUtil) also has its own start tag (extra
 * "start_tag"), so a whole flow can be closed at once.
 */
public abstract class RootActivity extends Activity {

    static final String EXTRA_PAGE_TAGS = "page_tags";
    static final String EXTRA_START_TAG = "start_tag";

    private static int lastTag = 0;

    private int[] tags = new int[0];

    /** A tag no flow has used yet in this process. */
    public static synchronized int newTag() {
        return ++lastTag;
    }

    public static Intent createIntent(Activity from, Class<? extends ActView> cls) {
        Intent intent = new Intent(from, QcoinActivity.class);
        intent.putExtra("pagetype", cls.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] inherited = getIntent().getIntArrayExtra(EXTRA_PAGE_TAGS);
        int startTag = getIntent().getIntExtra(EXTRA_START_TAG, 0);
        if (startTag == 0 && inherited == null) {
            // Opened from outside the module: this page starts a flow of its own.
            startTag = newTag();
            getIntent().putExtra(EXTRA_START_TAG, startTag);
        }
        int count = inherited == null ? 0 : inherited.length;
        tags = new int[count + (startTag != 0 ? 1 : 0)];
        for (int i = 0; i < count; i++) {
            tags[i] = inherited[i];
        }
        if (startTag != 0) {
            tags[count] = startTag;
            PageStack.addStartTag(startTag, this);
        }
        for (int tag : tags) {
            PageStack.addToTag(tag, this);
        }
    }

    int[] getTags() {
        return tags;
    }

    /** The start tag of this page, or else of the flow it belongs to. */
    public int getStartTag() {
        int startTag = getIntent().getIntExtra(EXTRA_START_TAG, 0);
        if (startTag == 0 && tags.length > 0) {
            startTag = tags[0];
        }
        return startTag;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Pages opened from here join this page's flows.
        if (intent.getComponent() != null
                && QcoinActivity.class.getName().equals(intent.getComponent().getClassName())
                && !intent.hasExtra(EXTRA_PAGE_TAGS) && tags.length > 0) {
            intent.putExtra(EXTRA_PAGE_TAGS, tags);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void finish() {
        PageStack.innerRemove(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        PageStack.innerRemove(this);
        super.onDestroy();
    }

    public static void finishByTag(int tag) {
        PageStack.finishByTag(tag);
    }

    public static void finishAll() {
        PageStack.finishAll();
    }

    /** Closes the flow started under tag; with keepStart its first page stays open. */
    public static void finishFlow(int tag, boolean keepStart) {
        PageStack.removeFromTag(tag, keepStart);
    }
}
