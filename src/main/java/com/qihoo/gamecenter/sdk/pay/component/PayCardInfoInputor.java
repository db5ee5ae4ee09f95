/*
 * Builds a two-row form for a card number and a card password, validates the entered text, and
 * reports a done action from the password keyboard to a bound listener. initialize must run before
 * getValue, setValue or check, because the editors are created and registered in mEditors only
 * there. check reads both editors through getValue and returns the first failing editor with its
 * message. Focus requests are redirected to the card number editor after a short delay. Entered
 * values are wiped when the view is detached.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.view.PayViewFactory;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;

public class PayCardInfoInputor extends LinearLayout implements PayViewInitializer {

	private static final float FONT_COMMON_SIZE = 16f;
	/**
	 * Maximum length handed to PayViewFactory.bindCardNumberInput for both editors.
	 */
	private static final int MAX_SUPPORT_DIGITS = 20;
	/**
	 * Minimum length after spaces are removed, applied to both the card number and the password in
	 * check.
	 */
	private static final int MIN_SUPPORT_DIGITS = 8;
	
	/**
	 * These enum ordinals serve both as the editors' view ids and as their keys in mEditors.
	 */
	public static final int ID_CARD = PayDelegate.PAY_CARD_INFO_NUMBER.ordinal();
	public static final int ID_PWD = PayDelegate.PAY_CARD_INFO_PASSWORD.ordinal();
	
	/**
	 * 密码输入区域下方是否留出分割线
	 */
	private boolean mBottomLine = false;
	/**
	 * Filled by initialize with the two editors, keyed by ID_CARD and ID_PWD.
	 */
	private SparseArray<EditText> mEditors;
	private ResourceLoader mResLoader;
	/**
	 * Receives code 65291 when the password keyboard reports done; it may be null, and the editor
	 * listener checks for that.
	 */
	private ViewActionListener mPaysActionListener;

	public PayCardInfoInputor(Context context, boolean bottomLine) {

		super(context);
		
		mResLoader = ResourceLoader.getInstance(context);
		mEditors = new SparseArray<EditText>();
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mBottomLine = bottomLine;
	}

	/**
	 * 密码检测，只能是字母和数字
	 */
	private boolean checkPwd(char[] arrPwd) {
		// Starts true, so an empty array passes; check never calls this with empty text, since
		// that case returns earlier.
		boolean bResult = true;
		for (char keyword : arrPwd) {
			if ((keyword >= '0' && keyword <= '9')
					|| (keyword >= 'A' && keyword <= 'Z')
					|| (keyword >= 'a' && keyword <= 'z')) {
				continue;
			} else {
				bResult = false;
				break;
			}
		}
		return bResult;
	}
	
	public void bindPaysBtnListener(ViewActionListener listener) {
		mPaysActionListener = listener;
	}

	/**
	 * Returns null when both fields pass, otherwise the first failing editor with its message.
	 * Example: card "1234 5678" becomes "12345678" (8 characters) and passes, then password
	 * "abc-1234" has 8 characters but fails checkPwd on '-'.
	 */
	public Pair<View, String> check() {
		int editVal = PayCardInfoInputor.ID_CARD;
		// Spaces are stripped before any length test, so spaces inserted while typing do not count
		// toward the 8-character minimum.
		String cardNumStr = getValue(editVal).replace(" ", "");
		if (TextUtils.isEmpty(cardNumStr)) {
			return new Pair<View, String>(mEditors.get(editVal), StringResources.getString(StringKey.reinput_card_num));
		} else if (cardNumStr.length() < MIN_SUPPORT_DIGITS) {
			return new Pair<View, String>(mEditors.get(editVal), StringResources.getString(StringKey.error_card_num));
		} else {
			editVal = PayCardInfoInputor.ID_PWD;
			String cardPwdStr = getValue(editVal).replace(" ", "");
			if (TextUtils.isEmpty(cardPwdStr)) {
				return new Pair<View, String>(mEditors.get(editVal), StringResources.getString(StringKey.reinput_card_password));
			} else if (cardPwdStr.length() < MIN_SUPPORT_DIGITS) {
				return new Pair<View, String>(mEditors.get(editVal), StringResources.getString(StringKey.error_card_password));
			} else if (!checkPwd(cardPwdStr.toCharArray())) {
				return new Pair<View, String>(mEditors.get(editVal), "密码只能为数字和字母");
			}
		}
		return null;
	}

	/**
	 * Runs safely before initialize, because an empty mEditors simply skips the loop.
	 */
	public void clearValue() {
		
		if (mEditors != null) {
			for (int i = 0; i < mEditors.size(); i++) {
				mEditors.valueAt(i).setText("");
			}
		}
	}
	
	public String getValue(int editValId) {
		return mEditors.get(editValId).getText().toString();
	}

	@Override
	public void initialize(int orientation) {

		// Clearing the old children lets initialize run again without stacking extra rows;
		// SparseArray.append replaces an existing key, so mEditors ends up pointing at the new
		// editors.
		this.removeAllViews();

		LinearLayout.LayoutParams curLp = null;
		
		// Both branches give a 45 dp row; the orientation value only changes the margins and
		// padding set below.
		if (orientation == 65282) {
			curLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 45));
		} else {
			curLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 45));
		}
		
		// Rows are white and sit inside this grey background, so their 1 px margins show as thin
		// separator lines.
		setBackgroundColor(0xFFDDDDDD);
		
		int editLen = DeviceUtils.dpToPx(getContext(), 18);
		
		/* card info */
		LinearLayout cardSection = new LinearLayout(getContext());
		cardSection.setOrientation(LinearLayout.HORIZONTAL);
		cardSection.setBackgroundColor(0xffffffff);
		cardSection.setGravity(Gravity.CENTER_VERTICAL);
		
		// For 65282 the row is inset 15 dp and framed by 1 px on the left, top and right;
		// otherwise only a bottom line separates it from the password row.
		if (orientation == 65282) {
			
			cardSection.setPadding(DeviceUtils.dpToPx(getContext(), 15), 0, 0, 0);

			curLp.leftMargin = 1;
			curLp.topMargin = 1;
			curLp.rightMargin = 1;

		} else {
			curLp.bottomMargin = 1;
		}
		
		this.addView(cardSection, curLp);
		
		LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		TextView cardLabel = new TextView(getContext());
		cardLabel.setText(StringResources.getString(StringKey.card_num));
		cardLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), FONT_COMMON_SIZE));
		cardLabel.setLayoutParams(cardLp);
		cardLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		cardLabel.setTextColor(0xFF333333);
		cardSection.addView(cardLabel);

		LinearLayout.LayoutParams cardEditLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		CustEditText cardNum = new CustEditText(getContext());
		cardNum.setId(PayCardInfoInputor.ID_CARD);
		cardNum.setHint(StringResources.getString(StringKey.reinput_card_num));
		cardNum.setHintTextColor(0xFF999999);
		cardNum.setTextColor(0xFF666666);
		cardNum.setSingleLine();
		cardNum.setFocusable(true);
		cardNum.setFocusableInTouchMode(true);
		cardNum.setGravity(Gravity.CENTER_VERTICAL);
		cardNum.setBackgroundColor(0x00000000);
		cardNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), FONT_COMMON_SIZE));
		// Moving focus down from the card number goes to the password editor, which is given
		// ID_PWD below.
		cardNum.setNextFocusDownId(PayCardInfoInputor.ID_PWD);
		cardNum.setPadding(editLen, 0, 0, 0);
		cardNum.setLayoutParams(cardEditLp);
		// Registered before binding so that getValue and check can find it by ID_CARD.
		mEditors.append(PayCardInfoInputor.ID_CARD, cardNum);
		
		PayViewFactory.bindCardNumberInput(cardNum, MAX_SUPPORT_DIGITS);
		
		cardSection.addView(cardNum);
		
		if (orientation == 65282) {
			curLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 45));
		} else {
			curLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 45));
		}
		
		/* card password */
		LinearLayout cardPwdSection = new LinearLayout(getContext());
		cardPwdSection.setOrientation(LinearLayout.HORIZONTAL);
		cardPwdSection.setGravity(Gravity.CENTER_VERTICAL);
		cardPwdSection.setBackgroundColor(0xffffffff);
		
		// For 65282 the password row is framed on all four sides; otherwise the bottom line
		// appears only when mBottomLine was requested in the constructor.
		if (orientation == 65282) {
			
			cardPwdSection.setPadding(DeviceUtils.dpToPx(getContext(), 15), 0, 0, 0);
			
			curLp.leftMargin = 1;
			curLp.topMargin = 1;
			curLp.rightMargin = 1;
			curLp.bottomMargin = 1;
		} else {
			if (mBottomLine) {
				curLp.bottomMargin = 1;
			}
		}
		
		this.addView(cardPwdSection, curLp);
		
		LinearLayout.LayoutParams cardPwdLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		TextView pwdLabel = new TextView(getContext());
		pwdLabel.setText(StringResources.getString(StringKey.password));
		pwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), FONT_COMMON_SIZE));
		pwdLabel.setTextColor(0xFF333333);
		pwdLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		pwdLabel.setLayoutParams(cardPwdLp);
		cardPwdSection.addView(pwdLabel);

		LinearLayout.LayoutParams pwdEditLp = new LinearLayout.LayoutParams(0,	LayoutParams.MATCH_PARENT, 1f);
		CustEditText pwd = new CustEditText(getContext());
		pwd.setId(PayCardInfoInputor.ID_PWD);
		pwd.setLayoutParams(pwdEditLp);
		pwd.setBackgroundColor(0x00000000);
		pwd.setSingleLine();
		pwd.setFocusable(true);
		pwd.setFocusableInTouchMode(true);
		pwd.setGravity(Gravity.CENTER_VERTICAL);
		pwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), FONT_COMMON_SIZE));
		pwd.setHint(StringResources.getString(StringKey.reinput_card_password));
		pwd.setHintTextColor(0xFF999999);
		pwd.setTextColor(0xFF666666);
		pwd.setPadding(editLen, 0, 0, 0);
		// Shows a done key and keeps the keyboard from switching to a full-screen extract editor.
		pwd.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		pwd.enableSetOnEditorActionListener();
		pwd.confirmEnableSetEditor();
		pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Treats IME_ACTION_DONE and action id 0 the same. A key event fires the listener
				// only on ACTION_UP, so a key press does not trigger it twice, yet the ACTION_DOWN
				// event is still consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
					if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
						if (PayCardInfoInputor.this.mPaysActionListener != null) {
							PayCardInfoInputor.this.mPaysActionListener.doAction(65291, v);
						}
					}
					return true;
				}
				return false;
			}

		});
		mEditors.append(PayCardInfoInputor.ID_PWD, pwd);
		
		// The password editor gets the same input binding and 20-character limit as the card
		// number.
		PayViewFactory.bindCardNumberInput(pwd, MAX_SUPPORT_DIGITS);

		cardPwdSection.addView(pwd);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Wipes both fields whenever the view leaves the window, so entered values do not remain
		// when the view is shown again.
		clearValue();
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		
		boolean result = super.requestFocus(direction, previouslyFocusedRect);
		
		// Returns super's result at once, then after 200 ms moves focus to the card number editor.
		// This happens only when the context is an Activity; whatever view currently holds focus
		// there is cleared first.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Context context = getContext();
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					View oldView = activity.getCurrentFocus();
					if (oldView != null) {
						oldView.clearFocus();
					}
					EditText editor = mEditors.get(PayCardInfoInputor.ID_CARD);
					editor.requestFocus();
				}
			}
		}, 200);
		
		return result;
	}

	public void setValue(int editValId, String value) {
		mEditors.get(editValId).setText(value);
	}

}
