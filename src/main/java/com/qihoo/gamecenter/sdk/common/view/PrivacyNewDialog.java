/*
 * Builds a consent dialog that cannot be cancelled, with its whole view tree made in code during
 * construction: a title, a scrollable description whose agreement and policy names become tappable
 * links, and two buttons the caller wires up. The constructor stores the model first and then
 * calls createContentView, which calls bindModel, so the model must be set before the views are
 * built; with no model, the built-in title, text and link offsets are used. onCreate later
 * installs that view and sizes the window by orientation. A link tap passes a one-second guard on
 * its span and then goes to openUrl, which starts a VIEW intent.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.utils.CollectionUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import java.util.LinkedList;

/**
 * The text and button views exist only after one of the public constructors has run; the protected
 * theme constructor alone leaves them and contentView null, so the setters below need a public
 * constructor to have been used.
 */
public class PrivacyNewDialog extends Dialog {
    /**
     * This is the context used for link intents, error toasts and the window-size calculation in
     * onCreate.
     */
    private Context mContext;
    private View contentView = null;
    /**
     * Null until setModel; bindModel replaces it with the default model when it is null or its
     * desc is empty, so it is never null after createContentView.
     */
    private PrivacyModel model = null;

    private static final String titleText = "用户协议和隐私政策";
    private static final String userAgreementLabel = "《用户协议》";
    private static final String privacyPolicyName = "《隐私政策》";
    /**
     * The link offsets in createPrivacyNames are counted in this string: 《隐私政策》 follows one
     * character after the first name, at 12 through 18. Changing this text without changing those
     * spanIndex values moves the links onto other characters.
     */
    private static final String descriptionText = "请认真阅读《用户协议》和《隐私政策》的全部内容。\n" +
            "点击“同意”即表示您已阅读并同意全部条款。\n" +
            "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。";
    private TextView titleView, messageView, leftButton, rightButton;

    /**
     * The model is stored before the views are built because bindModel reads it inside
     * createContentView.
     */
    public PrivacyNewDialog(Context context, PrivacyModel privacyModel) {
        this(context, 0);
        mContext = context;
        setModel(privacyModel);
        contentView = createContentView(context);
    }

    public PrivacyNewDialog(Context context) {
        this(context, 0);
        this.mContext = context;
        contentView = createContentView(context);
    }

    /**
     * Only calls the Dialog constructor; no views are built here.
     */
    protected PrivacyNewDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the framework rejects feature requests once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // Neither the back key nor a tap outside cancels the dialog, so it closes only through
        // what the button listeners do.
        setCancelable(false);
        // A transparent window background lets the clipped corners of the rounded white root show
        // through.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //横屏宽300dp，竖屏宽为屏幕宽减80dp
        if (isLandscape(mContext)) {
            layoutParams.width = dipToPx(mContext, 300);
        } else {
            layoutParams.width = getScreenWidth(mContext) - dipToPx(mContext, 80);
        }
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Reads the configuration at call time; a null context or configuration counts as portrait.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        } else {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration == null) {
                return false;
            } else {
                return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            }
        }
    }

    private void setModel(PrivacyModel privacyModel) {
        this.model = privacyModel;
    }

    /**
     * 创建默认的协议内容
     */
    private PrivacyModel createDefaultModel() {
        // Each call builds a new model and a new link list.
        PrivacyModel openPrivacyModel = new PrivacyModel();
        openPrivacyModel.contents = createPrivacyNames();
        openPrivacyModel.title = titleText;
        openPrivacyModel.desc = descriptionText;
        return openPrivacyModel;
    }

    /**
     * 设置描述内容
     *
     * @param description
     */
    public void setDescription(String description) {
        // Replaces the spanned text set by bindModel, so the link colors and click spans are gone
        // after this call.
        messageView.setText(description);
    }

    /**
     * 设置左侧按钮的文字和事件
     *
     * @param right_text
     * @param onClickListener
     */
    public void setNegativeButton(String right_text, View.OnClickListener onClickListener) {
        // A null label keeps the button's current text, which is empty unless set earlier; the
        // listener is always replaced, and a null listener removes it.
        if (right_text != null)
            leftButton.setText(right_text);
        leftButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置右侧按钮的文字和事件
     *
     * @param right_text
     * @param onClickListener
     */
    public void setPositiveButton(String right_text, View.OnClickListener onClickListener) {
        if (right_text != null)
            rightButton.setText(right_text);
        rightButton.setOnClickListener(onClickListener);
    }

    /**
     * Builds the tree from top to bottom: title, a ScrollView holding the description, a 1 px
     * divider and a 45 dp button row. The ScrollView has height 0 and weight 1, so it takes the
     * height left over by the other rows, and long text scrolls inside it.
     */
    private View createContentView(Context context) {
        //最外层布局
        LinearLayout root = new CornerLinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        //标题
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setPadding(0, dipToPx(context, 20), 0, 0);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        // This is placeholder text; bindModel overwrites it when the model has a non-empty title.
        titleView.setText(titleText);
        //中部布局，ScrollView
        ScrollView messageLayout = new ScrollView(getContext());
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        slp.weight = 1;
        messageLayout.setLayoutParams(slp);
        //描述内容
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setPadding(dipToPx(context, 24), dipToPx(context, 20), dipToPx(context, 20), dipToPx(context, 30));
        messageView.setTextSize(15);
        //设置行间距
        messageView.setLineSpacing(0f, 1.2f);
        messageView.setGravity(Gravity.START);
        //用户协议隐私政策
        bindModel(titleView, messageView);
        messageLayout.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //中间线
        View line2 = new View(getContext());
        line2.setBackgroundColor(Color.parseColor("#dedede"));
        //底部布局，取消确认按钮
        LinearLayout bottomLayout = new LinearLayout(getContext());
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        //取消按钮
        leftButton = new TextView(getContext());
        leftButton.setTextColor(Color.parseColor("#333333"));
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTextSize(17);
        //中间线
        View line3 = new View(getContext());
        line3.setBackgroundColor(Color.parseColor("#dedede"));
        //同意按钮
        rightButton = new TextView(getContext());
        rightButton.setTextColor(Color.parseColor("#1677FF"));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextSize(17);
        rightButton.getPaint().setFakeBoldText(true);
        //组装布局
        bottomLayout.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // A 1 px divider sits between two weight-1 buttons, so each button gets half of the
        // remaining width.
        bottomLayout.addView(line3, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomLayout.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // No LayoutParams are passed here, so the weighted params already set on messageLayout are
        // kept.
        root.addView(messageLayout);
        root.addView(line2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(context, 45)));
        return root;
    }

    /**
     * The title is applied before desc is checked. A model with a title but an empty desc
     * therefore shows its own title, and then the default model replaces it, supplying the text
     * and links.
     */
    private void bindModel(TextView titleTv, TextView descTv) {
        if (model == null) {
            model = createDefaultModel();
        }
        if (!TextUtils.isEmpty(model.title)) {
            titleTv.setText(model.title);
        }
        if (TextUtils.isEmpty(model.desc)) {
            model = createDefaultModel();
        }

        String desc = model.desc;

        Log.d("privacy_set", "descStr:" + desc);
        LinkedList<PrivacyName> privacyNameList = createPrivacyNames();
        // The model's link entries are used only when it has any. Otherwise the default offsets 5
        // and 12 are applied to whatever desc is, and a span is dropped when it would run past the
        // end.
        if (!CollectionUtils.isEmpty(model.contents)) {
            privacyNameList.clear();
            privacyNameList.addAll(model.contents);
        }

        SpannableString spannableString = new SpannableString(desc);

        for (int i = 0; i < privacyNameList.size(); i++) {
            PrivacyName privacyName = privacyNameList.get(i);
            if (privacyName != null) {
                // An entry with no name, a negative start or no URL is skipped, so a link whose
                // URL is empty shows as plain text.
                if (TextUtils.isEmpty(privacyName.name) || privacyName.spanIndex < 0 || TextUtils.isEmpty(privacyName.url)) {
                    continue;
                }
                String name = privacyName.name;
                int start = privacyName.spanIndex;
                // Example: the user agreement label is 6 characters at offset 5, so the span
                // covers 5 to 11. Entries whose start plus length exceeds the description length
                // are skipped.
                int end = start + name.length();
                if (end > desc.length()) {
                    continue;
                }
                String url = privacyName.url;
                // Both spans cover the same range: the color span paints it and ClickableLinkSpan
                // handles the tap. Each entry gets its own span, so each link keeps its own tap
                // timer.
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#1677FF")),
                        start,
                        end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ClickableLinkSpan(url), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod the ClickableSpans never receive taps; the transparent
        // highlight hides the tint that is drawn on a pressed link.
        descTv.setMovementMethod(LinkMovementMethod.getInstance());
        descTv.setHighlightColor(Color.TRANSPARENT);
        descTv.setText(spannableString);
    }

    /**
     * The URLs are read from DeviceUtils when the views are built and are stored in the spans, not
     * looked up again when a link is tapped.
     */
    private LinkedList<PrivacyName> createPrivacyNames() {
        LinkedList<PrivacyName> list = new LinkedList<PrivacyName>();
        PrivacyName pn1 = new PrivacyName();
        pn1.spanIndex = 5;
        pn1.name = userAgreementLabel;
        pn1.url = DeviceUtils.getUserAgreementUrl();
        list.add(pn1);

        PrivacyName pn2 = new PrivacyName();
        pn2.spanIndex = 12;
        pn2.name = privacyPolicyName;
        pn2.url = DeviceUtils.getPrivacyPolicyUrl();
        list.add(pn2);
        return list;
    }

    /**
     * Ignores taps within 1 s of the last accepted tap on the same span. lastClickTime starts at
     * 0, so the first tap always passes.
     */
    private class ClickableLinkSpan extends ClickableSpan {
        private long clickIntervalMillis = 1 * 1000L;
        private long lastClickTime;
        private String url;

        public ClickableLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            long clickTimeMillis = System.currentTimeMillis();
            // The comparison is strictly greater, so a tap exactly 1000 ms after the last accepted
            // one is still ignored.
            if (clickTimeMillis - lastClickTime > clickIntervalMillis) {
                lastClickTime = clickTimeMillis;
                openUrl(mContext, url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Does nothing for a null context or an empty URL. Any exception from parsing or from starting
     * the activity, such as no app able to view the URI, is shown as a short toast instead of
     * being thrown.
     */
    private static void openUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                // A context that is not an Activity has no task to launch into, so it needs the
                // new-task flag.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "加载异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Truncates rather than rounds: 4 dp at density 2.75 gives 11.0 px and so 11, while 1 dp at
     * density 1.5 gives 1.5 px and so 1.
     */
    private static int dipToPx(Context context, float dipValue) {
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Returns the default display's width in pixels at call time, so the value follows rotation;
     * it returns 0 for a null context or for any error.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        } else {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                display.getMetrics(metrics);
                return metrics.widthPixels;
            } catch (Throwable e) {
                return 0;
            }
        }
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        } else {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                display.getMetrics(metrics);
                return metrics.heightPixels;
            } catch (Throwable e) {
                return 0;
            }
        }
    }

    /**
     * Clips its children to a rounded rectangle the size of the view by drawing through two
     * offscreen layers.
     */
    private static class CornerLinearLayout extends LinearLayout {
        private Context mContext1;
        private final RectF roundRect = new RectF();
        /**
         * Starts as 4 dp; init converts it to pixels once, while setCorner stores its argument
         * unchanged and redraws.
         */
        private int corner = 4;
        private final Paint maskPaint = new Paint();
        private final Paint zonePaint = new Paint();

        public CornerLinearLayout(Context context) {
            super(context);
            this.mContext1 = context;
            init();
        }

        public CornerLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext1 = context;
            init();
        }

        private void init() {
            maskPaint.setAntiAlias(true);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            zonePaint.setAntiAlias(true);
            zonePaint.setColor(Color.WHITE);
            // A String tag made only of digits, with surrounding spaces ignored, replaces the 4 dp
            // default before conversion; for example, tag "8" gives 8 dp.
            Object tag = getTag();
            if (tag != null && tag instanceof String) {
                String tagStr = (String) tag;
                if (TextUtils.isDigitsOnly(tagStr.trim())) {
                    corner = Integer.parseInt(tagStr.trim());
                }
            }
            corner = dipToPx(mContext1, corner);
        }

        @Override
        public void draw(Canvas canvas) {
            // The outer layer receives the white rounded rectangle. The inner layer, saved with
            // maskPaint's SRC_IN mode, collects the children, and when it is restored, SRC_IN
            // keeps its pixels only where the rectangle is opaque, which cuts off the corners.
            // Each restore must match one saveLayer, in reverse order.
            int saveFlags = Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG;

            canvas.saveLayer(roundRect, zonePaint, saveFlags);
            canvas.drawRoundRect(roundRect, corner, corner, zonePaint);
            canvas.saveLayer(roundRect, maskPaint, saveFlags);

            super.draw(canvas);
            canvas.restore();
            canvas.restore();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // roundRect changes only here, so it stays empty until the first layout.
            roundRect.set(0, 0, getWidth(), getHeight());
        }

        public void setCorner(int corner) {
            this.corner = corner;
            invalidate();
        }
    }


}
