/*
 * Builds a feedback form in code: a multi-line description editor, a contact-type spinner paired
 * with a contact editor, and a submit button, all inside a scroll view under this FrameLayout. The
 * constructor builds the views and then reloads the remembered contact type and value from
 * FeedbackHelper's editor cache. initStates later restores a cached description and moves focus to
 * it. onClick validates the trimmed description, prefixes the contact with its type label and
 * hands both, plus any attachment path, to the OnFeedbackListener, which does the sending. The
 * caller then reports the outcome through notifyPostSuccess, which clears the cached description,
 * or notifyPostFail, which keeps it.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.LoadableComponent;

/**
 * 客户反馈界面。<br/>
 * 只提供最基本的客户反馈入口，并将反馈信息的提交和处理交给使用者。
 */
public class FeedBackLayout extends FrameLayout implements LoadableComponent, View.OnClickListener {

    /**
     * Implemented by the host and called from onClick only after the description passes
     * isContentValid. contact may be empty or have the form "label：value", such as "QQ：12345".
     * snapPath is whatever addAttachment last stored, possibly null.
     */
    public interface OnFeedbackListener {
        /**
         * 用户提交反馈信息后将吊起该接口返回入参
         */
        void onSubmit(String contact, String content, String snapPath);
    }

    /**
     * Content is accepted only when its trimmed length is above CONTENT_MIN_LENGTH and at most
     * this value. The input filter admits up to 1000 characters, and isContentValid accepts the
     * same limit.
     */
    private static final int CONTENT_MAX_LENGTH = 1000;
    /**
     * Exclusive lower bound: isContentValid needs more than 2 characters, so "ab" is rejected and
     * "abc" is accepted.
     */
    private static final int CONTENT_MIN_LENGTH = 2;

    private static final String TAG = "FeedBackLayout";

    /**
     * Index into mContactWays and mContactHint of the contact type last submitted or loaded from
     * the cache. The value -1 matches no spinner position.
     */
    private int mSaveType = -1;
    /**
     * Contact text to put back when the spinner lands on mSaveType. The contact editor's watcher
     * empties it after every text change, because blank-only input is first cleared and that
     * re-enters the watcher.
     */
    private String mSaveCache;

    /**
     * Hosting Activity, used as the Context for every child view and toast, as the context for
     * FeedbackHelper's cache, and as the target of startActivityForResult.
     */
    private Activity mContainer;

    private LinearLayout mFeedbackLayout;
    private EditText mFeedbackContent;
    private Spinner mContactWay;
    private CustEditText mContactContent;
    private ImageView mPostImage;
    private CustButton mPostBtn;

    private OnFeedbackListener mListener;
    /**
     * Path stored by addAttachment and passed unchanged to onSubmit, even when the image failed to
     * decode.
     */
    private String mSnapPath;

    /**
     * Labels shown by the spinner and used as the prefix of the submitted contact. Their indexes
     * must stay aligned with mContactHint and with the email check in onItemSelected, which uses
     * index 4.
     */
    private String[] mContactWays = {
            "QQ",
            "手机",
            "固话",
            "飞信",
            "邮箱"
    };

    private String[] mContactHint = {
            "请输入QQ号",
            "请输入手机号，必须为11位数字",
            "请输入固定电话",
            "请输入飞信号或手机号",
            "请输入邮箱"
    };

    private ResourceLoader mResource;

    /**
     * 配置图片路径，当用户选择好相应图片并返回时吊起
     */
    public void addAttachment(String path) {
        // The path is stored before decoding, so a later submit carries it even when decoding
        // fails or the path is empty.
        this.mSnapPath = path;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            // Decoding errors, including running out of memory on a large image, are logged and
            // leave the preview unchanged instead of propagating.
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                SdkLogger.logError(TAG, e.toString());
            } catch (OutOfMemoryError e) {
                SdkLogger.logError(TAG, e.toString());
            }
        }
        if (bitmap != null && mPostImage != null) {
            mPostImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void initStates() {
        if (mFeedbackContent != null) {
            // -257: 缓存的反馈内容
            String oldContent = FeedbackHelper.loadEditorCache(mContainer, -257);
            String newContent = mFeedbackContent.getText().toString();
            // A cached draft is restored only into an empty editor, so text typed since the last
            // visit is never overwritten.
            if (!TextUtils.isEmpty(oldContent) && TextUtils.isEmpty(newContent)) {
                mFeedbackContent.setText(oldContent);
            }
            // Reapplies the remembered contact type. If this changes the position, onItemSelected
            // refills the contact editor from mSaveCache.
            mContactWay.setSelection(mSaveType);
            // Focus moves 200 ms later through the view's message queue: any focused view in the
            // host Activity is cleared first, then the description editor takes focus. Nothing
            // happens if the context is not an Activity.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        View focus = activity.getCurrentFocus();
                        if (focus != null) {
                            focus.clearFocus();
                        }
                        mFeedbackContent.requestFocus();
                    }
                }
            }, 200);
        }
    }

    @Override
    public void clearStates() {
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 当提交失败时需要调用该接口告知用户
     */
    public void notifyPostFail() {
        // Leaves the editor and the draft that onClick cached in place, so the user can resubmit.
        ToastHelper.showToast(mContainer, "提交失败！", Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    /**
     * 当提交成功时需要调用该接口告知用户
     */
    public void notifyPostSuccess() {
        // Clears both the editor and the draft that onClick saved, so the next initStates restores
        // nothing.
        if (mFeedbackContent != null) {
            mFeedbackContent.setText("");
        }
        FeedbackHelper.clearEditorCache(mContainer, -257);
        ToastHelper.showToast(mContainer, "提交成功，我们将尽快处理您的反馈!", Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public void resetAllViews() {
    }

    /**
     * 意见反馈提交按钮点击
     */
    @Override
    public void onClick(View v) {
        if (v == mPostBtn) {
            final String content = mFeedbackContent.getText().toString();
            // Length is checked on the trimmed text, which is also the text submitted. For
            // example, "  ab " is checked as "ab" and fails the minimum.
            if (isContentValid(content.trim())) {
                // contacts stays empty when nothing was entered. In that case mSaveType and
                // mSaveCache keep their values and no label is added.
                String contacts = mContactContent.getText().toString();
                if (!TextUtils.isEmpty(contacts)) {
                    mSaveType = mContactWay.getSelectedItemPosition();
                    mSaveCache = contacts;
                    // Prefixes the selected type label with a full-width colon. For example,
                    // position 0 with "12345" gives "QQ：12345".
                    contacts = mContactWays[mSaveType] + "：" + contacts;
                }
                // Without a listener, nothing is submitted and no draft is saved. The cached draft
                // is the untrimmed text, while the listener receives the trimmed text.
                if (mListener != null) {
                    mListener.onSubmit(contacts, content.trim(), mSnapPath);
                    FeedbackHelper.saveEditorCache(mContainer, -257, content);
                }
            }
        }
    }

    /**
     * 验证反馈内容合法性
     */
    private boolean isContentValid(String content) {
        // Shows a toast on either failure: text that is empty or too short, or text longer than
        // CONTENT_MAX_LENGTH. For example, "abc" (3 > 2) passes, while "ab" gets the "too simple"
        // toast.
        boolean isValid = false;
        if (!TextUtils.isEmpty(content) && content.length() > CONTENT_MIN_LENGTH) {
            if (content.length() > CONTENT_MAX_LENGTH) {
                ToastHelper.showToast(mContainer, "问题描述最多不超过 " + CONTENT_MAX_LENGTH + "字符",
                        Toast.LENGTH_SHORT, Gravity.BOTTOM);
            } else {
                isValid = true;
            }
        } else {
            ToastHelper.showToast(mContainer, "描述太简单了，再多说两句吧！",
                    Toast.LENGTH_SHORT, Gravity.BOTTOM);
        }

        return isValid;
    }

    private void selectPicture() {
        // Opens the system picker for images in external media. The choice returns to mContainer's
        // onActivityResult with request code 8194, not to this view.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mContainer.startActivityForResult(intent, 8194);
    }

    public FeedBackLayout(Activity owner) {
        super(owner);
        this.mContainer = owner;

        mResource = ResourceLoader.getInstance(owner);

        initMainView();

        // -258: 联系方式类型，-259: 联系方式内容
        String saveType = FeedbackHelper.loadEditorCache(mContainer, -258);
        if (!TextUtils.isEmpty(saveType)) {
            // Parses the cached type index. mSaveType must be set here so that onItemSelected can
            // match it when the spinner reports its selection.
            mSaveType = Integer.valueOf(saveType);
            mSaveCache = FeedbackHelper.loadEditorCache(mContainer, -259);
        }

    }

    /**
     * Builds the form top to bottom in a vertical LinearLayout inside a ScrollView: heading,
     * description editor, contact label, a bordered row holding the contact editor and type
     * spinner, then the submit button.
     */
    private void initBody() {
        ScrollView bodyContainer = new ScrollView(mContainer);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        bodyContainer.setLayoutParams(params);
        mFeedbackLayout.addView(bodyContainer);

        LinearLayout mainContent = new LinearLayout(mContainer);
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        mainContent.setLayoutParams(mainParams);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setPadding(
                DeviceUtils.dpToPx(mContainer, 25),
                0,
                DeviceUtils.dpToPx(mContainer, 25),
                0
        );
        bodyContainer.addView(mainContent);

        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        hintParams.topMargin = DeviceUtils.dpToPx(mContainer, 4);
        int p = DeviceUtils.dpToPx(mContainer, 8);
        TextView hint = new TextView(mContainer);
        hint.setLayoutParams(hintParams);
        hint.setText("您的问题描述:");
        hint.setTextColor(Color.BLACK);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mainContent.addView(hint);

        //add feedback content
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        editParams.topMargin = DeviceUtils.dpToPx(mContainer, 4);
        mFeedbackContent = new EditText(mContainer);
        mFeedbackContent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        mFeedbackContent.setBackgroundColor(Color.TRANSPARENT);
        mFeedbackContent.setHintTextColor(Color.LTGRAY);
        mFeedbackContent.setLines(6);
        mFeedbackContent.setHint("游戏中遇到什么困难，我们来帮您解决~");
        mFeedbackContent.setLineSpacing(3.4f, 1.0f);
        mFeedbackContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mFeedbackContent.setPadding(p, p, p, p);
        mFeedbackContent.setGravity(Gravity.TOP | Gravity.LEFT);

        // The length filter caps both typing and setText at CONTENT_MAX_LENGTH characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(CONTENT_MAX_LENGTH)};
        mFeedbackContent.setFilters(filters);

        mResource.setViewBackground(mFeedbackContent, -1073741673);

        // Replaces the 8 dp padding set above; these values are the ones in effect.
        mFeedbackContent.setPadding(
                DeviceUtils.dpToPx(mContainer, 5),
                DeviceUtils.dpToPx(mContainer, 6),
                DeviceUtils.dpToPx(mContainer, 5),
                DeviceUtils.dpToPx(mContainer, 6)
        );
        mainContent.addView(mFeedbackContent);

        // Keeps the submit button in step with the description. Blank-only text is cleared, which
        // re-enters this watcher with an empty string, and the button is enabled only while
        // non-blank text remains.
        mFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String str = mFeedbackContent.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    str = str.trim();
                    if (TextUtils.isEmpty(str)) {
                        mFeedbackContent.setText("");
                    }
                }
                boolean enable = !TextUtils.isEmpty(str);
                mPostBtn.setEnabled(enable);
            }
        });

        // contact way
        LinearLayout.LayoutParams ctWayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        LinearLayout contactContainer = new LinearLayout(mContainer);
        contactContainer.setLayoutParams(ctWayParams);

        LinearLayout.LayoutParams spParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        spParams1.gravity = Gravity.BOTTOM | Gravity.LEFT;

        TextView contactWayLabel = new TextView(mContainer);
        contactWayLabel.setTextColor(Color.BLACK);
        contactWayLabel.setText("您的联系方式:");
        contactWayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        contactContainer.addView(contactWayLabel, spParams1);

        mainContent.addView(contactContainer, spParams1);

        //添加联系方式输入框

        LinearLayout.LayoutParams spWrapParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 36)
        );
        spWrapParams.topMargin = DeviceUtils.dpToPx(mContainer, 4);
        LinearLayout contactWrapper = new LinearLayout(mContainer);

        contactWrapper.setLayoutParams(spWrapParams);
        contactWrapper.setOrientation(LinearLayout.HORIZONTAL);

        contactWrapper.setBackgroundDrawable(mResource.loadDrawable(-1073741590));
        int contactPadding = DeviceUtils.dpToPx(mContainer, 0.3f);
        contactWrapper.setPadding(0, contactPadding, contactPadding, 0);

        mainContent.addView(contactWrapper);

        mContactWay = new Spinner(mContainer);
        // Switching type swaps the hint, then either restores mSaveCache when the new position
        // equals mSaveType or empties the editor.
        mContactWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mContactContent.setHint(mContactHint[pos]);
                if (pos == mSaveType) {
                    mContactContent.setText(mSaveCache);
                } else {
                    mContactContent.setText("");
                }
                // Position 4 is the email entry in mContactWays; keep this index in step if the
                // arrays are reordered.
                if (pos != 4) {
                    mContactContent.setInputType(0x00000092);   //邮箱以外的使用数字、字母键盘
                } else {
                    mContactContent.setInputType(0x000000091);  //邮箱仅使用字母键盘
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        mResource.setViewBackgroundStates(
                mContactWay,
                -1073741706,
                -1073741705,
                0
        );

        // Adapter over mContactWays. getView builds a fresh TextView on every call without reusing
        // the recycled view, and BaseAdapter also uses getView for the dropdown rows.
        SpinnerAdapter ctAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mContactWays.length;
            }

            @Override
            public Object getItem(int i) {
                return mContactWays[i];
            }

            @Override
            public long getItemId(int i) {
                // Each id is the label's hash plus its position.
                return mContactWays[i].hashCode() + i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                int pp = DeviceUtils.dpToPx(mContainer, 8);
                TextView ctTv = new TextView(mContainer);
                ctTv.setTextColor(Color.BLACK);
                ctTv.setSingleLine();
                ctTv.setPadding(pp, pp, pp, pp);
                ctTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 12f));
                ctTv.setText(mContactWays[i]);
                return ctTv;
            }
        };
        mContactWay.setAdapter(ctAdapter);

        // Zero width with weight 1 lets the contact editor take all of the row width left after
        // the 96 dp spinner.
        LinearLayout.LayoutParams ctParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        mContactContent = new CustEditText(mContainer);
        mContactContent.setLayoutParams(ctParams);
        mContactContent.setBackgroundColor(Color.TRANSPARENT);
        mContactContent.setHintTextColor(Color.LTGRAY);
        mContactContent.setGravity(Gravity.CENTER_VERTICAL);
        mContactContent.setSingleLine();
        InputFilter[] filters1 = {new InputFilter.LengthFilter(50)};
        mContactContent.setFilters(filters1);
        mContactContent.setHint(mContactHint[0]);
        mContactContent.setInputType(0x00000092);
        mContactContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 12f));
        mContactContent.enableAddTextWatcher();
        mContactContent.confirmEnableAdd();
        // Any change to the contact text empties mSaveCache. Blank-only input is cleared first,
        // and that clearing re-enters this watcher.
        mContactContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                String content = mContactContent.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    content = content.trim();
                    if (TextUtils.isEmpty(content)) {
                        mContactContent.setText("");
                        return;
                    }
                }
                mSaveCache = "";
            }
        });
        contactWrapper.addView(mContactContent);
        // The spinner is added after the editor, so it sits at the right end of the row.
        contactWrapper.addView(mContactWay, new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(mContainer, 96),
                LinearLayout.LayoutParams.MATCH_PARENT
                )
        );

        // Preselects the cached contact type and fills the editor directly while mSaveType is
        // still -1. This setText fires the watcher above, which empties mSaveCache before the
        // constructor reassigns it.
        String saveType = FeedbackHelper.loadEditorCache(mContainer, -258);
        if (!TextUtils.isEmpty(saveType)) {
            int anInt = Integer.valueOf(saveType);
            mContactWay.setSelection(anInt);
            mContactContent.setText(FeedbackHelper.loadEditorCache(mContainer, -259));
        }

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 47)
        );
        btnParams.setMargins(
                0, DeviceUtils.dpToPx(mContainer, 13), 0, DeviceUtils.dpToPx(mContainer, 10)
        );
        mPostBtn = new CustButton(mContainer);
        mPostBtn.setLayoutParams(btnParams);
        mPostBtn.setTextColor(Color.WHITE);
        mPostBtn.setText("提交");
        mPostBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14.7f));
        mResource.setViewBackgroundStates(mPostBtn, -1073741580,
                -1073741579,
                -1073741581
        );
        mainContent.addView(mPostBtn);
        // Starts disabled; only the description watcher enables it.
        mPostBtn.setEnabled(false);

        mPostBtn.enableSetOnClickListener();
        mPostBtn.confirmEnableSet();
        // Clicks go to onClick, which acts only when the view is mPostBtn.
        mPostBtn.setOnClickListener(this);
    }

    /**
     * The root container must be added before initBody runs, because initBody attaches its
     * ScrollView to mFeedbackLayout.
     */
    private void initMainView() {
        mFeedbackLayout = new LinearLayout(mContainer);
        mFeedbackLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        mFeedbackLayout.setOrientation(LinearLayout.VERTICAL);

        addView(mFeedbackLayout);

        initBody();
    }

    /**
     * 设置意见反馈的监听器，实现反馈信息的提交处理
     */
    public void setOnFeedbackClickListener(OnFeedbackListener l) {
        // Only the latest listener is kept; with null, onClick submits nothing.
        this.mListener = l;
    }
}
