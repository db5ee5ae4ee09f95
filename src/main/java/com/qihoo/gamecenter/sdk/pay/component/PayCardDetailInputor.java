/*
 * Collects bank card details for a payment screen inside one vertical container, and rebuilds that
 * container for one of two modes. In check-card mode, addNewBankCard shows only a card-number
 * field, and doCheckCardNumber sends that number to the server. A card that passes becomes
 * mCacheBoundCard. In order mode, selectEditorsByBoundCard builds only the fields named in the
 * card's UI field list, in a fixed order, and wires their focus chain and the single field whose
 * keyboard Done key triggers payment. Before submit, check validates every visible field through
 * sChecker, and putPayValues copies the values into the caller's parameter array. initialize must
 * run first, because every builder adds to mDetailInfoBox.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.session2.IdCardValidator;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.view.PayViewFactory;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.CheckCardNumTask;
import com.calmeto.safekeyboard.SafekeyboardDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * <br> 银行卡的关键信息录入  
 */
@SuppressWarnings("deprecation")
public final class PayCardDetailInputor extends APayWidget {
	
	/**
	 * Each ID is the ordinal of a PayDelegate constant. The same number serves as the Android view
	 * id, as the key into mEditors and sChecker, and as a focus target for setNextFocusDownId.
	 */
	public static final int ID_CARD_BOX =  PayDelegate.PAY_CREDIT_CARD_BOX.ordinal();
	public static final int ID_CARD =  PayDelegate.PAY_CREDIT_CARD.ordinal();
	public static final int ID_PHONE =  PayDelegate.PAY_CREDIT_PHONE.ordinal();
	public static final int ID_CVV2_BOX =  PayDelegate.PAY_CREDIT_VERIFY_BOX.ordinal();
	public static final int ID_DATE =  PayDelegate.PAY_CREDIT_DATE.ordinal();
	public static final int ID_CVV2 =  PayDelegate.PAY_CREDIT_VERIFY.ordinal();
	public static final int ID_IMG_BOX =  PayDelegate.PAY_CREDIT_IMG_BOX.ordinal();
	public static final int ID_FAKE_PWD = PayDelegate.PAY_CARD_DETAIL_FAKE_PWD.ordinal();
	public static final int ID_IDENTITY = PayDelegate.PAY_CARD_DETAIL_IDCARD.ordinal();
	public static final int ID_NAME = PayDelegate.PAY_CARD_DETAIL_NAME.ordinal();
	
	/**
	 * The order here sets the order in which check() reports the first invalid field. It is also
	 * the set of editors that needCheck() inspects and that setActionDoneEditor resets.
	 */
	private static final int[] sIDs = new int[]{ID_CARD, ID_NAME, ID_IDENTITY, ID_PHONE, ID_FAKE_PWD, ID_DATE, ID_CVV2};

	//ACTION_CHECK_CARD：验证银行卡
	//ACTION_ORDER：进行支付
	public static final int ACTION_CHECK_CARD = 0;
	public static final int ACTION_ORDER = 1;
	
	//默认高度：45
	private static final int S_DEFAULT_HEIGHT = 45; 
	
	//卡号：15~19位
	private static final int CARD_MIN_LENGTH = 15;
	private static final int CARD_MAX_LENGTH = 19;
	
	//支付密码：6位
	private static final int FAKE_PWD_LENGTH = 6;
	
	/**
	 * matches() must cover the whole value, so a valid value is exactly 11 digits: a leading 1,
	 * then a digit from 3 to 9, then nine more digits.
	 */
	public static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9][0-9]\\d{8}");
	
	//日期：4位  如0218
	private static final int DATE_LENGTH = 4;
	
	//手机号长度：11位
	private static final int PHONE_MAX_LENGTH = 11;
	
	//CVV2码：3位
	private static final int CVV2_MIN_LENGTH = 3;
	private static final int CVV2_MAX_LENGTH = 3;
	
	/**
	 * The card, name and ID-card editors and their bordered wrappers are built once and kept.
	 * Later rebuilds detach them and reuse them, so these fields keep their view objects across
	 * rebuilds.
	 */
	private CustEditText mCardNumEditor;
	private View mCardNumEditorLayout;
	private CustEditText mNameEditor;
	private View mNameEditorLayout;
	private CustEditText mIDCardEditor;
	private View mIDCardEditorLayout;
	
	//屏幕模式
	private int mOrientation = 65281;
	
	//编辑区域（容器）
	private SparseArray<CustEditText> mEditors;
	//编辑框内边距
	private int mEditorPadding;
	
	//各输入框的值校验器
	private final SparseArray<ValueChecker> sChecker = new SparseArray<ValueChecker>();
	
	/**
	 * Reattached to mDetailInfoBox before each rebuild, so newly added rows play the 150 ms
	 * fade-in set up in the constructor.
	 */
	private LayoutAnimationController mAnimationController;
	private LinearLayout mDetailInfoBox;
	
	//标记动作为：检查银行卡  下单   默认为检查银行卡
	private int mActionCode = ACTION_CHECK_CARD;
	
	/**
	 * Editor id that gets focus when this widget is focused. It is 0 until a bound card's fields
	 * are built, and 0 matches no editor, so no focus moves.
	 */
	private int mInitFocusId = 0;
	
	//验证银行卡号的异步任务
	private AsyncTask mSendCardTask = null;
	
	//最近一次查到的银行卡的信息
	private OrderRequestTask mCacheBoundCard;
	
	/**
	 * Created anew by generateProtocal on each order-mode rebuild. Its checked state decides
	 * getIsBindBankCard().
	 */
	private CustomCheckBox mBindBackCard;
	
	private ProtocolClickListener mProtocalClickListener;
	
	/**
	 * 支付动作回调
	 */
	private ViewActionListener mPaysActionListener;
	/**
	 * PP支付密码键盘界面
	 */
	private PPKeyboard mPPKeyboard;
	
	/**
	 * PP支付密码键盘关闭时的回调
	 */
	private ViewActionListener mKeyboardDimisListener;
	
	/**
	 * 易宝支付密码键盘界面
	 */
	private SafekeyboardDialog mYBKeyboard;
	/**
	 * Holds the encrypted password from whichever custom keyboard finished last.
	 * getValue(ID_FAKE_PWD) returns this value rather than the editor text, which holds only a
	 * mask.
	 */
	private String mEncryptPasswordText;

	/**
	 * Maps a field key from the card's UI field list to its editor id. getFieldShowStatus uses it
	 * to find the id of the field that follows a given key.
	 */
	private static HashMap<String, Integer> uiFieldIds = new HashMap<String, Integer>();

	static {
		uiFieldIds.put("card_no", ID_CARD);
		uiFieldIds.put("accname", ID_NAME);
		uiFieldIds.put("idno", ID_IDENTITY);
		uiFieldIds.put("card_phone", ID_PHONE);
		uiFieldIds.put("card_pwd", ID_FAKE_PWD);
		uiFieldIds.put("card_expire", ID_DATE);
		uiFieldIds.put("cvv2", ID_CVV2);
	}
	
	/**
	 * Checkers must exist before any call to check(). mEditors must exist before any generate*
	 * method registers an editor.
	 */
	public PayCardDetailInputor(Context context) {
		super(context);
		//初始化编辑框字段的值验证器
		initChecker();
		
		//初始化控件容器
		mEditors = new SparseArray<CustEditText>();
		// Default inner padding of 5 dp. initialize() replaces it with 12 dp when the orientation
		// value is 65282.
		mEditorPadding = DeviceUtils.dpToPx(getContext(), 5);
		
		//布局加载动画
		AnimationSet set = new AnimationSet(true);
		// The alpha runs from 0 to 1 over 150 ms. The LayoutAnimationController applies it to each
		// child added to the container.
		set.setDuration(150);
		Animation anim = new AlphaAnimation(0, 1);
		set.addAnimation(anim);
		mAnimationController = new LayoutAnimationController(set);
	}
	
	/**
	 * @param cardNum 卡号
	 * @return 是否合法
	 */
	private static final boolean cardNumCheck(String cardNum) {
		// Trims the value, then requires 15 to 19 characters, all of them digits. Any non-digit
		// returns false before the checksum finishes.
		if (TextUtils.isEmpty(cardNum)) {
			return false;
		}
		cardNum = cardNum.trim();
		//长度：15~19位
		if (cardNum.length() < CARD_MIN_LENGTH || cardNum.length() > CARD_MAX_LENGTH) {
			return false;
		}
		
		//第一：从右到左每隔一位数值*2，如果大于等于10，则减去9
		//第二：全部数字相加
		//第三：对10取余，如果为0，为正常卡号
		int sum = 0;
		int digit = 0;
		char[] charArr = cardNum.toCharArray();
		// Walks from the rightmost digit. The factor (len-1-i)%2+1 is 1 for the rightmost digit
		// and 2 for the next, alternating from there. A doubled 7 gives 14, and 14-9 gives 5. The
		// number passes only when the total is a multiple of 10.
		for (int i = charArr.length - 1; i >= 0; i--) {
			if (charArr[i] < '0' || charArr[i] > '9') {
				return false;
			}
			digit= charArr[i] - '0';
			digit=digit*((charArr.length - 1 - i)%2+1);
			if(digit>=10){
				digit-=9;
			}
			sum+=digit;
		}
		
		if(sum%10!=0){
			return false;
		}
		return true;
	}
	
	/**
	 * @param date 有效期，4字符 月月年年，如0218
	 * @return 错误信息（{@code null}表示合法）
	 */
	private static final String dateCheck(String date) {
		// Returns an error message or null. The value must be exactly 4 characters in mmyy form. A
		// non-numeric value makes Integer.valueOf throw NumberFormatException; this method does
		// not catch it.
		if (TextUtils.isEmpty(date)) {
			return "请输入正确的日期";
		}
		date = date.trim();
		if (date.length() != DATE_LENGTH) {
			return "长度不合法";
		}
		// Date.getYear() counts years from 1900, and getMonth() is 0-based. Adding 100 to yy
		// therefore reads the year as 20yy on the same scale.
		final Date now = new Date(System.currentTimeMillis());
		final int nowYear = now.getYear();
		final int nowMonth = now.getMonth();
		
		//前两位是月
		final int month = Integer.valueOf(date.substring(0, 2));
		//后两位是年，换算成与Date.getYear()相同的基准（1900年起）
		final int year = Integer.valueOf(date.substring(2, date.length())) + 100;
		if (month <= 0 || month > 12) {
			return "月份不合法";
		}
		if (year < nowYear) {
			return "到期年份不合法";
		}
		// Because getMonth() is 0-based, nowMonth+1 is the current month number. If the current
		// month index is 4 and the years match, "05yy" is rejected and "06yy" passes, so the
		// expiry must fall after the current month.
		if (year == nowYear && month <= nowMonth+1) {
			return "到期时间不合法";
		}
		return null;
	}
	
	/**
	 * 生成银行卡号输入框
	 */
	private View generateCardEditor() {
		// The first call builds the editor and its border wrapper. Later calls reuse both.
		if (mCardNumEditorLayout == null) {
			mCardNumEditor = generateEditor(mCardNumEditor, ID_CARD, "银行卡号", CARD_MAX_LENGTH, true);
			if (mOrientation == 65282) {
				mCardNumEditorLayout = generateEditorViewWithLine(mCardNumEditor, 1, 1, 1, 1, null);
				
			} else {
				mCardNumEditorLayout = generateEditorViewWithLine(mCardNumEditor, 0, 0, 0, 0, null);
				
			}
		} else {
			// The cached wrapper may still sit in an old container. Removing it first lets addView
			// succeed, because adding a view that already has a parent throws
			// IllegalStateException.
			ViewParent parent = mCardNumEditorLayout.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mCardNumEditorLayout);
			}
		}
		return mCardNumEditorLayout;
	}
	
	/**
	 * 初始化编辑区域的参数
	 */
	private CustEditText generateEditor(CustEditText editor, int id, String hintText, int maxLength, boolean isCardNumber) {
		// With a null editor, creates and styles a new one and registers it in mEditors under id.
		// With an existing editor, only detaches it from its parent so it can be re-added.
		if (editor == null) {
			editor = new CustEditText(getContext());
			editor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 15));
			editor.setTextColor(0xFF666666);//#666666
			editor.setId(id);
			editor.setHint(hintText);
			editor.setSingleLine();
			editor.setHintTextColor(0xFFCCCCCC);//#CCCCCC
			editor.setBackgroundColor(Color.TRANSPARENT);
			editor.setPadding(mEditorPadding, mEditorPadding, mEditorPadding, mEditorPadding);
			// SparseArray.append replaces the value for a key that is already present. A fresh
			// editor built for the same id on a later rebuild therefore takes the old one's place,
			// and getEditor, setValue and check then see the newest one.
			mEditors.append(id, editor);
			// Returning true consumes the long press, so the default text selection and paste
			// actions never start.
			editor.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					//禁止粘贴功能
					return true;
				}
			});
			
			// maxLength 0 means no limit, and the name and password editors use it. Card numbers
			// get PayViewFactory's input binding instead of a plain LengthFilter.
			if (maxLength > 0) {
				if (isCardNumber) {
					PayViewFactory.bindCardNumberInput(editor, maxLength);
				} else {
					InputFilter[] filter = new InputFilter[1];
					filter[0] = new InputFilter.LengthFilter(maxLength);
					editor.setFilters(filter);
				}
			}
			
		} else {
			ViewParent parent = editor.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(editor);
			}
		}
		return editor;
	}
	
	/**
	 * 初始化边界线以及相关参数
	 */
	private LinearLayout generateEditorViewWithLine(CustEditText edit, int l, int t, int r, int b, LinearLayout.LayoutParams editorParams) {
		// Returns null for a null editor. Otherwise wraps the editor in a grey LinearLayout. The
		// wrapper's padding leaves grey strips showing around the white editor, which act as 1 px
		// border lines on the padded sides.
		if (edit == null) {
			return null;
		}
		//1、初始化界面边界信息
		edit.setBackgroundColor(0xFFFFFFFF);//#FFFFFF
		
		//2、初始化界面外部线条边界信息
		LinearLayout editView = new LinearLayout(getContext());
		// Callers pass 1 for sides that should show a line and 0 for sides that should not. For
		// example, (1,1,1,0) draws lines on left, top and right, and leaves the bottom to the next
		// row.
		editView.setPadding(l, t, r, b);
		editView.setBackgroundColor(0xFFCCCCCC);//#CCCCCC
		
		if (editorParams == null) {
			editorParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		edit.setLayoutParams(editorParams);
		editView.addView(edit);
		return editView;
	}
	
	/**
	 * 有效期 <br>
	 * 校验码 <br>
	 * 图片
	 * @param needExpired 是否需要有效期
	 * @param needCvv2 是否需要校验码
	 */
	private View generateExpiredAndCvv2Box(boolean needExpired, boolean needCvv2) {
		//加载区域  其中有日期和校验码布局，以及对应的图片
		LinearLayout expiredAndCVV2Box = new LinearLayout(getContext());
		// Builds new date and CVV2 editors on every call, because it passes null to
		// generateEditor. Old values therefore never carry over into a rebuilt box.
		expiredAndCVV2Box.setOrientation(LinearLayout.VERTICAL);
		
		//有效期和CVV2码区域
		LinearLayout expiredAndCvv2Layout = new LinearLayout(getContext());
		expiredAndCvv2Layout.setId(ID_CVV2_BOX);
		expiredAndCvv2Layout.setOrientation(LinearLayout.HORIZONTAL);
		expiredAndCVV2Box.addView(expiredAndCvv2Layout, generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, true));
		expiredAndCvv2Layout.setBackgroundColor(0xFFCCCCCC);//#CCCCCC
		if (mOrientation == 65282) {
			expiredAndCvv2Layout.setPadding(1, 1, 1, 1);//1,1,1,1
		} else {
			expiredAndCvv2Layout.setPadding(0, 0, 0, 1);//0,0,0,1
		}
		LinearLayout.LayoutParams predictExpiredParams = new LinearLayout.LayoutParams(0, DeviceUtils.dpToPx(getContext(), S_DEFAULT_HEIGHT));
		predictExpiredParams.weight = 1;
		// The 1 px right margin exposes the grey background as a divider between the two editors.
		// It is only needed when the CVV2 editor is also shown.
		if (needCvv2) {
			predictExpiredParams.rightMargin = (1);//1
		}
		EditText predictExpired = generateEditor(null, ID_DATE, "卡有效期(0218)", DATE_LENGTH, false);
		predictExpired.setLayoutParams(predictExpiredParams);
		predictExpired.setBackgroundColor(0xFFFFFFFF);//#FFFFFF
		// Focus chain: date, then CVV2, then the box itself.
		predictExpired.setNextFocusDownId(ID_CVV2);
		predictExpired.setInputType(InputType.TYPE_CLASS_NUMBER);
		expiredAndCvv2Layout.addView(predictExpired);
		// Hidden fields use GONE rather than INVISIBLE, so the other field's weight takes the full
		// row. isShown() is then false, which makes check() and getValue skip them.
		predictExpired.setVisibility(needExpired ? View.VISIBLE : View.GONE);
		
		LinearLayout.LayoutParams cvv2Params = new LinearLayout.LayoutParams(0, DeviceUtils.dpToPx(getContext(), S_DEFAULT_HEIGHT));
		cvv2Params.weight = 1;
		EditText cvv2 = generateEditor(null, ID_CVV2, "卡校验码(124)", CVV2_MAX_LENGTH, false);
		cvv2.setLayoutParams(cvv2Params);
		cvv2.setBackgroundColor(0xFFFFFFFF);//#FFFFFF
		cvv2.setNextFocusDownId(ID_CVV2_BOX);
		cvv2.setInputType(InputType.TYPE_CLASS_NUMBER);
		expiredAndCvv2Layout.addView(cvv2);
		cvv2.setVisibility(needCvv2 ? View.VISIBLE : View.GONE);
		
		LinearLayout expiredAndCVV2Img = new LinearLayout(getContext());
		expiredAndCVV2Img.setId(ID_IMG_BOX);
		expiredAndCVV2Img.setOrientation(LinearLayout.HORIZONTAL);
		expiredAndCVV2Box.addView(expiredAndCVV2Img, generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false));
		
		LinearLayout.LayoutParams predictImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		predictImgParams.weight = 1;
		if (needCvv2) {
			predictImgParams.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
		}
		ImageView expiredImg = new ImageView(getContext());
		expiredImg.setLayoutParams(predictImgParams);
		expiredImg.setScaleType(ImageView.ScaleType.FIT_START);
		
		expiredImg.setImageDrawable(mResLoader.loadDrawable(1073741921));
		expiredAndCVV2Img.addView(expiredImg);
		if (mOrientation == 65282) {
			expiredImg.setPadding(DeviceUtils.dpToPx(getContext(), 12), 0, 0, 0);
		}
		expiredImg.setVisibility(needExpired ? View.VISIBLE : View.GONE);
		
		LinearLayout.LayoutParams cvv2ImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cvv2ImgParams.weight = 1;
		ImageView cvv2Img = new ImageView(getContext());
		cvv2Img.setLayoutParams(cvv2ImgParams);
		cvv2Img.setScaleType(ImageView.ScaleType.FIT_START);
		cvv2Img.setImageDrawable(mResLoader.loadDrawable(1073741922));
		expiredAndCVV2Img.addView(cvv2Img);
		if (mOrientation == 65282) {
			cvv2Img.setPadding(DeviceUtils.dpToPx(getContext(), 12), 0, 0, 0);
		}
		cvv2Img.setVisibility(needCvv2 ? View.VISIBLE : View.GONE);
		
		// Clears both new editors through the mEditors lookup. This works only because
		// generateEditor has already registered them.
		setValue(ID_DATE, "");
		setValue(ID_CVV2, "");
		return expiredAndCVV2Box;
	}
	
	/**
	 * 添加身份证信息（仅限数字和X）
	 */
	private View generateIDCardEditor(int nextTabId) {
		// Same cache-and-detach pattern as the card editor. The value is cleared and the focus
		// target is reset on every call, because the next field can change from one card to
		// another.
		if (mIDCardEditorLayout == null) {
			mIDCardEditor = generateEditor(mIDCardEditor, ID_IDENTITY, "请输入持卡人身份证", 18, false);
			// Restricts typed characters to digits and X/x. getValue upper-cases the result later,
			// so x and X are read the same.
			mIDCardEditor.setKeyListener(new NumberKeyListener() {
				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X','x'};
				}
				
				@Override
				public int getInputType() {
					// Text class with the visible-password variation, so the soft keyboard offers
					// letters while the listener still limits input to the accepted characters.
					return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
				}
			});
			if (mOrientation == 65282) {
				mIDCardEditorLayout = generateEditorViewWithLine(mIDCardEditor, 1, 1, 1, 0, null);
			} else {
				mIDCardEditorLayout = generateEditorViewWithLine(mIDCardEditor, 0, 0, 0, 1, null);
			}
		} else {
			ViewParent parent = mIDCardEditorLayout.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mIDCardEditorLayout);
			}
		}
		setValue(ID_IDENTITY, "");
		mIDCardEditor.setNextFocusDownId(nextTabId);
		return mIDCardEditorLayout;
	}
	
	private LinearLayout.LayoutParams generateLLParams(int width, int height, boolean padding) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Only the padding flag adds spacing, in the form of a 10 dp bottom margin. Width and
		// height are passed through unchanged.
		if (padding) {
			params.bottomMargin = DeviceUtils.dpToPx(getContext(), 10);
		}
		return params;
	}
	
	/**
	 * 手机+密码
	 */
	private View generateMobileAndFakePwdBox(final int nextTabId, boolean showPhone, boolean showPwd, boolean showExpiredBox) {
		// Builds a horizontal row with the phone editor, a help icon and the password editor. Both
		// editors are new on every call. showPhone and showPwd decide which ones stay visible, and
		// nextTabId is where focus goes after the last visible one.
		LinearLayout mobileAndFakePwdBox = new LinearLayout(getContext());
		mobileAndFakePwdBox.setOrientation(LinearLayout.HORIZONTAL);//0
		mobileAndFakePwdBox.setBackgroundColor(0xFFCCCCCC);//#CCCCCC
		if (mOrientation == 65282) {
			// When the expiry/CVV2 box follows in 65282 mode, the bottom padding is 0, so the
			// box's own top line takes its place.
			mobileAndFakePwdBox.setPadding(1, 1, 1, showExpiredBox ? 0 : 1);//1,1,1,0||1
		} else {
			mobileAndFakePwdBox.setPadding(0, 0, 0, 1);//0,0,0,1
		}
		
		LinearLayout.LayoutParams phoneBoxParams = new LinearLayout.LayoutParams(0, DeviceUtils.dpToPx(getContext(), S_DEFAULT_HEIGHT));
		phoneBoxParams.weight = 1;
		// Same 1 px grey divider as the date/CVV2 row, used only when the password editor sits to
		// the right of the phone box.
		if (showPwd) {
			phoneBoxParams.rightMargin = 1;
		}
		//第一个线性布局
		LinearLayout phoneBox = new LinearLayout(getContext());
		phoneBox.setLayoutParams(phoneBoxParams);
		phoneBox.setOrientation(LinearLayout.HORIZONTAL);//0
		phoneBox.setGravity(Gravity.CENTER_VERTICAL);//16
		phoneBox.setBackgroundColor(0xFFFFFFFF);//#ffffff
		
		//实例化配置
		LinearLayout.LayoutParams phoneEditorParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		phoneEditorParams.weight = 1;
		//实例化输入框，定制相关属性
		EditText phoneEditor = generateEditor(null, ID_PHONE, "银行预留手机号", PHONE_MAX_LENGTH, false);
		phoneEditor.setBackgroundColor(0xFFFFFFFF);//#ffffff
		phoneEditor.setLayoutParams(phoneEditorParams);
		phoneBox.addView(phoneEditor);
		phoneEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		//新建图片，并且配置属性
		ImageView phoneTipImage = new ImageView(getContext());
		int width = DeviceUtils.dpToPx(getContext(), 16);
		int widthMargin = DeviceUtils.dpToPx(getContext(), 15);
		LinearLayout.LayoutParams phoneTipImageParams = new LinearLayout.LayoutParams(width, width);
		phoneTipImageParams.leftMargin = widthMargin;
		phoneTipImageParams.rightMargin = widthMargin;
		
		phoneTipImage.setLayoutParams(phoneTipImageParams);
		phoneTipImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mResLoader.setImageStateDrawables(phoneTipImage,
				1073741960,
				1073741961,
				1073741961);
		phoneTipImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mProtocalClickListener != null) {
					mProtocalClickListener.onPhoneHelpClick();
				}
			}
		});
		phoneBox.addView(phoneTipImage);
		mobileAndFakePwdBox.addView(phoneBox);
		
		//页面配置
		LinearLayout.LayoutParams pwsEdtiorParams = new LinearLayout.LayoutParams(0, DeviceUtils.dpToPx(getContext(), S_DEFAULT_HEIGHT));
		pwsEdtiorParams.weight = 1;
		//实例化密码输入框，配置属性信息
		CustEditText pwdEditor = generateEditor(null, ID_FAKE_PWD, "取款密码", 0, false);
		pwdEditor.setBackgroundColor(0xFFFFFFFF);//#FFFFFF
		pwdEditor.setLayoutParams(pwsEdtiorParams);
		mobileAndFakePwdBox.addView(pwdEditor);
		// Input type TYPE_NULL keeps the soft keyboard from editing this field. The password only arrives
		// through the keyboard dialogs.
		pwdEditor.setInputType(InputType.TYPE_NULL);
		// These two CustEditText calls are made before setOnFocusChangeListener.
		// setActionDoneEditor uses the same enable-and-confirm pair before it sets its listener.
		pwdEditor.enableSetFocusChangeListener();
		pwdEditor.confirmEnableSetFocus();
		pwdEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, only the YEEPAY_QUICKPAY channel opens the custom keyboard. On
				// losing focus, focus is handed to nextTabId, because TYPE_NULL keeps the soft
				// keyboard from moving it along.
				if (hasFocus) {
					//显示易宝键盘
                    if (isYeepayChannel()) {
                    	showYBKeyboard();
                    }
				} else {
					//下一个获取焦点
					final View view = findViewById(nextTabId);
					// findViewById returns null when nextTabId is 0 or the target field was not
					// built. In that case focus is not moved.
					if (view != null) {
						view.requestFocus(View.FOCUS_DOWN);
					}
				}
			}
		});
		// A click opens the keyboard even when the field already has focus, which the focus
		// listener alone would miss.
		pwdEditor.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//易宝通道时显示易宝键盘
						if (isYeepayChannel()) {
							showYBKeyboard();
						}
					}
				});
		
		// Done after registration, so that setValue reaches the freshly created editors.
		setValue(ID_PHONE, "");
		setValue(ID_FAKE_PWD, "");
		
		// Hidden fields stay out of the focus chain. When both fields are shown, the order is
		// phone, then password, then nextTabId.
		if (showPhone) {
			if (showPwd) {
				//手机号和密码框都显示出来，键盘快捷键向下
				((EditText)mobileAndFakePwdBox.findViewById(ID_PHONE)).setNextFocusDownId(ID_FAKE_PWD);
				((EditText)mobileAndFakePwdBox.findViewById(ID_FAKE_PWD)).setNextFocusDownId(nextTabId);
			} else {
				//手机号显示，密码框隐藏
				((EditText)mobileAndFakePwdBox.findViewById(ID_PHONE)).setNextFocusDownId(nextTabId);
			}
		} else {
			if (showPwd) {
				//手机号隐藏，密码框显示
				((EditText)mobileAndFakePwdBox.findViewById(ID_FAKE_PWD)).setNextFocusDownId(nextTabId);
			}
		}
		//配置前面对应输入框的显示情况
		mobileAndFakePwdBox.findViewById(ID_PHONE).setVisibility(showPhone ? View.VISIBLE	: View.GONE);
		mobileAndFakePwdBox.findViewById(ID_FAKE_PWD).setVisibility(showPwd ? View.VISIBLE : View.GONE);
		return mobileAndFakePwdBox;
	}
	
	private boolean isYeepayChannel() {
		// True only when a cached card exists and its channel equals this exact string. A null
		// channel gives false.
		final String yeepayChannel = "YEEPAY_QUICKPAY";
		if (mCacheBoundCard != null) {
			if (yeepayChannel.equals(mCacheBoundCard.getChannel()))
				return true;
		}
		return false;
	}

	private void showYBKeyboard() {
		// Returns early while a dialog is showing, so a focus change and a click on the same field
		// do not stack two dialogs. Otherwise a new dialog is created each time.
		if (mYBKeyboard != null && mYBKeyboard.isShowing())
			return;
		mYBKeyboard = new SafekeyboardDialog(getContext(), true,
				false);
		mYBKeyboard.setCanceledOnTouchOutside(false);
		mYBKeyboard.setPasswordCallback(mYBCallback);
		mYBKeyboard.show();
		hideMethoder();
	}
	
	private final void hideMethoder() {
		final Context context = getContext();
		final InputMethodManager imm = (InputMethodManager)context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the system soft keyboard for this widget's window, so it does not cover the
		// custom password keyboard.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	/**
	 * Shared by every keyboard dialog. It writes both the editor mask and mEncryptPasswordText.
	 */
	private SafekeyboardDialog.OnPasswordCallback mYBCallback = new SafekeyboardDialog.OnPasswordCallback() {

		@Override
		public void onCancel() {
			setValue(ID_FAKE_PWD, "");
		}

		@Override
		public void onPasswordEncryptFinish(String encryptpwd, int pwdLength) {
			// Accepts only a password of exactly FAKE_PWD_LENGTH (6) digits with non-empty
			// encrypted text. Any other result clears the field.
			if (pwdLength == FAKE_PWD_LENGTH
					&& !TextUtils.isEmpty(encryptpwd)) {

				// The editor shows only six asterisks. The real value goes to
				// mEncryptPasswordText, and action 65291 is the same one the IME Done key sends.
				setValue(ID_FAKE_PWD, "******");
				mEncryptPasswordText = String.valueOf(encryptpwd);

				if (mPaysActionListener != null)
					mPaysActionListener.doAction(65291,
							PayCardDetailInputor.this);
			} else {
				setValue(ID_FAKE_PWD, "");
			}
		}
	};
	
	/**
	 * 输入姓名，校验规则如下：
	 * (1)、长度为2~15个字符
	 * (2)、必须为全中文
	 */
	private View generateNameEditor(int nextTabId) {
		// Same cache-and-detach pattern as the ID-card editor. No length filter is set (maxLength
		// 0); the 2-to-15 rule is enforced only by the checker.
		if (mNameEditorLayout == null) {
			mNameEditor = generateEditor(mNameEditor, ID_NAME, "请输入持卡人姓名", 0, false);
			if (mOrientation == 65282) {
				mNameEditorLayout = generateEditorViewWithLine(mNameEditor, 1, 1, 1, 0, null);
			} else {
				mNameEditorLayout = generateEditorViewWithLine(mNameEditor, 0, 0, 0, 1, null);
			}
		} else {
			ViewParent parent = mNameEditorLayout.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mNameEditorLayout);
			}
		}
		setValue(ID_NAME, "");
		mNameEditor.setNextFocusDownId(nextTabId);
		return mNameEditorLayout;
	}
	
	/**
	 * 同意协议和呼出快捷支付协议
	 */
	private View generateProtocal() {
		// Builds a new agreement row on each call and replaces mBindBackCard, so the checkbox
		// always starts checked after a rebuild.
		int protrocalHeight = DeviceUtils.dpToPx(getContext(), 30);
		//布局界面宽度
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, protrocalHeight);
		layoutParams.topMargin = DeviceUtils.dpToPx(getContext(), 10);
		//协议条款配置
		LinearLayout protocalLayout = new LinearLayout(getContext());
		protocalLayout.setLayoutParams(layoutParams);
		protocalLayout.setOrientation(65282);//非VERTICAL值，按水平排列
		protocalLayout.setGravity(Gravity.CENTER_VERTICAL);//16
		if (mOrientation == 65282) {
			protocalLayout.setPadding(DeviceUtils.dpToPx(getContext(), 12), 0, 0, 0);
		}
		
		//同意勾选区域，点击切换勾选状态
		LinearLayout agreeLayout = new LinearLayout(getContext());
		agreeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, protrocalHeight));
		agreeLayout.setGravity(Gravity.CENTER_VERTICAL);//16
		agreeLayout.setPadding(0, 0, 0, DeviceUtils.dpToPx(getContext(), 10));
		// The whole agreement area toggles the box, because the checkbox itself is set not
		// clickable.
		agreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBindBackCard != null) {
					mBindBackCard.setChecked(!mBindBackCard.isChecked(), false);
				}
			}
		});
		protocalLayout.addView(agreeLayout);
		
		//checkBox
		LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 16));//16
		// Stored in the field so that resetViewStates and getIsBindBankCard can read and reset it.
		mBindBackCard = new CustomCheckBox(getContext());
		mBindBackCard.setLayoutParams(checkBoxParams);
		//默认勾选
		mBindBackCard.setChecked(true, true);
		mBindBackCard.setClickable(false);//不可被用户点击，只可设置
		agreeLayout.addView(mBindBackCard);
		
		TextView notAgress = new TextView(getContext());
		notAgress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		notAgress.setText("");
		notAgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		notAgress.setTextColor(0xFF4C4C4C);//#4C4C4C
		notAgress.setIncludeFontPadding(false);
		agreeLayout.addView(notAgress);
		
		TextView protocalMarker = new TextView(getContext());
		protocalMarker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, protrocalHeight));
		protocalMarker.setText("同意服务协议");
		protocalMarker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		protocalMarker.setTextColor(new ColorStateList(
				new int[][] { { android.R.attr.state_enabled, -android.R.attr.state_pressed },
						{ android.R.attr.state_enabled, android.R.attr.state_pressed } },
				new int[] { 0xFF666666, 0xFF333333 }));
		protocalMarker.setIncludeFontPadding(false);
		protocalMarker.setGravity(Gravity.CENTER_VERTICAL);
		protocalMarker.setPadding(0, 0, 0, DeviceUtils.dpToPx(getContext(), 10));
		protocalMarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mProtocalClickListener != null) {
					mProtocalClickListener.onProtocolTextClick();
				}
			}
		});
		protocalLayout.addView(protocalMarker);
		ImageView protocalIcon = new ImageView(getContext());
		protocalIcon.setPadding(DeviceUtils.dpToPx(getContext(), 2), DeviceUtils.dpToPx(getContext(), 4), DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 14));
		mResLoader.setImageStateDrawables(protocalIcon,
				1073741960,
				1073741961,
				1073741961);
		protocalIcon.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 30), protrocalHeight));
		protocalIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mProtocalClickListener != null) {
					mProtocalClickListener.onProtocolIconClick();
				}
			}
		});
		protocalLayout.addView(protocalIcon);
		return protocalLayout;
	}
	
	/**
	 * 有效验证码
	 * @return 返回错误信息（{@code null}表示无错误）
	 */
	private static String verifyNumCheck(String verifyNum) {
		// Because CVV2_MIN_LENGTH and CVV2_MAX_LENGTH are both 3, only a value of exactly 3
		// characters passes. Digits are not checked here; the editor's numeric input type limits
		// what can be typed.
		if (TextUtils.isEmpty(verifyNum) ||
				verifyNum.length() < CVV2_MIN_LENGTH || verifyNum.length() > CVV2_MAX_LENGTH) {
			return "校验码不合法";
		}
		return null;
	}
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Lets the default focus search run first, then steers focus to mInitFocusId. The return
		// value still reflects the default search.
		boolean result = super.requestFocus(direction, previouslyFocusedRect);
		requestFocusById(mInitFocusId);
		return result;
	}
	
	/**
	 * 根据编辑框id，将焦点移到对应的输入框
	 */
	public final void requestFocusById(int focusViewId) {
		// Does nothing for an id with no registered editor or for a hidden one, for example the
		// card editor while order-mode fields are shown.
		final EditText editor = mEditors.get(focusViewId);
		if (editor == null || !editor.isShown()) {
			return;
		}
		// Delayed 200 ms and only acted on when the context is an Activity. Clearing the
		// Activity's current focus first lets the target editor take focus cleanly.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				final Context context = PayCardDetailInputor.this.getContext();
				if (context instanceof Activity) {
					//1、清除当前焦点
					final View focusedChild = ((Activity) context).getCurrentFocus();
					if(focusedChild != null ){
						focusedChild.clearFocus();
					}
					//2、目标输入框获取焦点
					editor.requestFocus();
				}
			}
		}, 200);
	}
	
	/**
	 * 重置绑卡协议的勾选状态
	 */
	public void resetViewStates() {
		// Sets the agreement back to checked, its state when the row is built.
		if (mBindBackCard != null) {
			mBindBackCard.setChecked(true, false);
		}
	}
	
	/**
	 * 某个银行卡子项点击,显示具体的银行卡相关信息，方便验证
	 */
	public void selectEditorsByBoundCard(OrderRequestTask card) {
		if (card == null) {
			return;
		}
		
		// In order mode, choosing the same card number again keeps the name, ID and phone input.
		// It clears only CVV2 and the password and skips the rebuild.
		final String lastN = mCacheBoundCard == null ? "" : mCacheBoundCard.getCardNumber();
		final String currentN = card.getCardNumber();
		if (mActionCode == ACTION_ORDER && (!TextUtils.isEmpty(lastN) && lastN.equals(currentN))) {
			//非第一次选择同一张卡
			SdkLogger.logDebug(TAG, "@PayCardEditor: ", mCacheBoundCard.toString());
			setValue(ID_CVV2, "");
			setValue(ID_FAKE_PWD, "");
			return;
		}
		
		mCacheBoundCard = card;
		SdkLogger.logDebug(TAG, "@PayCardEditor: ", card.toString());
		// The previous fields are removed before the uneditable check. An uneditable card
		// therefore leaves an empty container, a null cache and an unchanged mActionCode.
		mDetailInfoBox.removeAllViews();
		final String uneditable = card.getUneditable();
		//存在不可编辑标记时，不显示输入项
		if (!TextUtils.isEmpty(uneditable)) {
			// Because the cache is cleared, getCheckedCard() returns null and getValue(ID_CARD)
			// falls back to the editor text.
			mCacheBoundCard = null;
			return;
		}
		
		mDetailInfoBox.setLayoutAnimation(mAnimationController);
		final int defaultHeight = DeviceUtils.dpToPx(getContext(), S_DEFAULT_HEIGHT);
		
		//焦点获取控件的id
		int focusViewId = 0;
		//完成后的动作
		int actionDoneOnEditor = 0;
		
		int[] showStatus;
		//姓名处理
		showStatus = getFieldShowStatus(card.getUiFields(), "accname");
		// showStatus[1] is the id of the field listed after accname, which becomes the name
		// editor's next-focus target.
		if (showStatus[0] == 1) {
			mDetailInfoBox.addView(generateNameEditor(showStatus[1]), generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, defaultHeight, false));
			actionDoneOnEditor = focusViewId = ID_NAME;
		}
		//获取身份证信息
		showStatus = getFieldShowStatus(card.getUiFields(), "idno");
		if (showStatus[0] == 1) {
			mDetailInfoBox.addView(generateIDCardEditor(showStatus[1]), generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, defaultHeight, false));
			// focusViewId keeps the first field built. actionDoneOnEditor is overwritten, so it
			// ends on the last of name, ID, phone and password that is shown. For fields
			// ["accname","card_phone","cvv2"], focus starts on ID_NAME and Done is bound to
			// ID_PHONE.
			focusViewId = focusViewId == 0 ? ID_IDENTITY : focusViewId;
			actionDoneOnEditor = ID_IDENTITY;
		}
		
		//获取手机号码信息
		int[] phoneStatus = getFieldShowStatus(card.getUiFields(), "card_phone");
		//密码信息
		int[] pwdStatus = getFieldShowStatus(card.getUiFields(), "card_pwd");
		//日期
		int[] dateStatus = getFieldShowStatus(card.getUiFields(), "card_expire");
		//校验码
		int[] cvv2Status = getFieldShowStatus(card.getUiFields(), "cvv2");
		//是否显示信用卡辅助信息（有效期、cvv2码、图像信息区域等）
		boolean showExpiredBox = dateStatus[0] == 1 || cvv2Status[0] == 1;
		// Phone and password share one row builder. Each combination passes the visibility flags
		// and pwdStatus[1] as the focus target after the row.
		if (phoneStatus[0] == 1) {
			focusViewId = focusViewId == 0 ? ID_PHONE : focusViewId;
			if (pwdStatus[0] == 1) {
				mDetailInfoBox.addView(generateMobileAndFakePwdBox(pwdStatus[1], true, true, showExpiredBox), generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, defaultHeight, false));
				actionDoneOnEditor = ID_FAKE_PWD;
			} else {
				mDetailInfoBox.addView(generateMobileAndFakePwdBox(pwdStatus[1], true, false, showExpiredBox), generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, defaultHeight, false));
				actionDoneOnEditor = ID_PHONE;
			}
		} else if (pwdStatus[0] == 1) {
			mDetailInfoBox.addView(generateMobileAndFakePwdBox(pwdStatus[1], false, true, showExpiredBox), generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, defaultHeight, false));
			focusViewId = focusViewId == 0 ? ID_FAKE_PWD : focusViewId;
			actionDoneOnEditor = ID_FAKE_PWD;
		}
		// Expiry and CVV2 never receive the Done action; a Done press on one of them is not
		// handled here.
		if (dateStatus[0] == 1 || cvv2Status[0] == 1) {
			mDetailInfoBox.addView(generateExpiredAndCvv2Box(dateStatus[0] == 1, cvv2Status[0] == 1), generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false));
		}
		// Stored so that a later requestFocus on this widget returns to the same first field.
		mInitFocusId = focusViewId;
		requestFocusById(mInitFocusId);
		setActionDoneEditor(actionDoneOnEditor);
		// Set only after a successful build. getNewCard() then returns null until addNewBankCard
		// switches back.
		mActionCode = ACTION_ORDER;
		//添加协议
		mDetailInfoBox.addView(generateProtocal());
	}
	
	/**
	 * 1、给编辑框添加OnEditorActionListener事件监听器，键盘动作为IME_ACTION_DONE
	 * 2、其余编辑框清除动作与监听器
	 * @param id 编辑框
	 */
	private void setActionDoneEditor(int id) {
		// An id with no editor (for example 0 when no field was built) returns early and leaves
		// earlier listeners in place.
		final CustEditText editor = mEditors.get(id);
		if (editor == null) {
			return;
		}
		// Clears the Done action and listener from every known editor first, so only one field at
		// a time submits on Done.
		for (int curId : sIDs) {
			final EditText e = mEditors.get(curId);
			if (e != null) {
				e.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
				e.setOnEditorActionListener(null);
			}
		}
		// IME_FLAG_NO_EXTRACT_UI keeps the full-screen extract editor from covering the form in
		// landscape.
		editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		editor.enableSetOnEditorActionListener();
		editor.confirmEnableSetEditor();
		editor.setOnEditorActionListener(mOnEditorActionListener);
	}
	
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// With a hardware key event, only ACTION_UP goes on, so one Enter press fires once.
			// Soft-keyboard actions arrive with a null event and go straight to the Done check.
			if (event != null && (event.getAction() != KeyEvent.ACTION_UP)) {
				return false;
			} else if (mPaysActionListener != null && actionId == EditorInfo.IME_ACTION_DONE) {
				//点击软键盘中的完成按钮
				mPaysActionListener.doAction(65291, v);
				return true;
			}
			return false;
		}
	};
	
	/**
	 * 显示PP支付密码键盘
	 * @param listener 键盘关闭时的回调
	 */
	public final void showPPKeyboard(ViewActionListener listener) {
		SdkLogger.logDebug(TAG,	"@PayCardDetailInputor: show paypalm keyboard");
		mKeyboardDimisListener = listener;
		// The keyboard is created once and reused. The context must be an Activity, because the
		// constructor call casts it.
		if (mPPKeyboard == null) {
			//初始化PP支付密码键盘界面
			final Activity activity = (Activity)getContext();
			mPPKeyboard = new PPKeyboard(activity);
			//设置PP支付密码键盘的相关回调接口
			mPPKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
				
				@Override
				public void onShow() {
					hideMethoder();
				}
				
				@Override
				public void onPwdChange(int beforeLength, int nowLength) {
				}
				
				@Override
				public void onDismiss(String encryptPwd, int digitLength, int fillStrategy) {
					//点击完成或取消时调用
					boolean completeAll = true;
					// fillStrategy 1 stores the encrypted password and reports false. Any other
					// value reports true and leaves mEncryptPasswordText as it was.
					if (fillStrategy != 1) {
						completeAll = true;
					} else {
						mEncryptPasswordText = String.valueOf(encryptPwd);
						completeAll = false;
					}
					//通知mKeyboardDimisListener
					if (mKeyboardDimisListener != null) {
						mKeyboardDimisListener.doAction(65301, null, completeAll);
					}
				}
			});
		} else {
			// An existing keyboard is dismissed before it is shown again, so it is not opened
			// twice.
			mPPKeyboard.pwdKeyboardDismiss();
		}
		// Failures from pwdKeyboardShow are only logged, and the caller gets no signal.
		try {
			mPPKeyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException e) {
			SdkLogger.logWarn(TAG, e.toString());
		}
	}
	
	/**
	 * 设置编辑框对应 id下的相关文本信息
	 */
	public void setValue(int id, String value) {
		// Ids with no registered editor are ignored.
		final EditText editor = mEditors.get(id);
		if (editor != null) {
			editor.setText(value);
			// For the password field the view tag is also cleared. mEncryptPasswordText is left
			// unchanged.
			if (PayCardDetailInputor.ID_FAKE_PWD == id) {
				editor.setTag(null);
			}
		}
	}
	
	/**
	 * 选择新卡时，显示卡号编辑框并设置监听事件
	 */
	public void addNewBankCard() {
		// Switches to check-card mode. The container is emptied and refilled with only the
		// card-number row.
		mDetailInfoBox.removeAllViews();
		mDetailInfoBox.setLayoutAnimation(mAnimationController);
		
		mDetailInfoBox.addView(generateCardEditor(), generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), S_DEFAULT_HEIGHT), false));
		
		// The cache must be cleared, or getValue(ID_CARD) would return the old bound card's number
		// instead of the editor text.
		mCacheBoundCard = null;
		requestFocusById(ID_CARD);
		setActionDoneEditor(ID_CARD);
		mCardNumEditor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		mActionCode = ACTION_CHECK_CARD;
	}
	
	
	/**
	 * 获得某id对应的编辑框
	 */
	public EditText getEditor(int id) {
		return mEditors.get(id);
	}
	
	public EditText getCardNumEdit() {
		return mCardNumEditor;
	}
	
	/**
	 * 检测所有需要检测的值是否合法
	 * 
	 * @return 第一个出错的编辑框及错误提示信息，全部合法时为null
	 */
	public Pair<View, String> check() {
		// Returns null when nothing is on screen to check. Otherwise returns the first failing
		// editor in sIDs order together with its message.
		if (!needCheck()) {
			return null;
		}
		for (int id : sIDs) {
			final EditText editor = mEditors.get(id);
			if (editor != null && editor.isShown()) {
				// Every id in sIDs has a checker from initChecker. Values go through getValue, so
				// the password is checked as its encrypted text and the card as the cached number
				// when one exists.
				final String errorMsg = sChecker.get(id).validate(getValue(id));
				if (!TextUtils.isEmpty(errorMsg)) {
					return new Pair<View, String>(editor, errorMsg);
				}
			}
		}
		return null;
	}
	
	/**
	 * 查询字段是否需要显示
	 * @return [0]为1时表示需要显示，[1]为其后一个字段对应的编辑框id
	 */
	public int[] getFieldShowStatus(String[] uiFileds, String key) {
		// Result [0,0] means the key is absent or the list is null. For ["accname","idno"] and key
		// "accname", the result is [1, ID_IDENTITY]. A key in last position gives [1,0].
		int[] i = new int[] { 0, 0 };
		if (uiFileds != null) {
			for (int index = 0; index < uiFileds.length; index++) {
				if (uiFileds[index].equals(key)) {
					i[0] = 1;
					// A following key that is missing from uiFieldIds yields a null Integer, and
					// unboxing it throws NullPointerException.
					if (++index < uiFileds.length) {
						i[1] = uiFieldIds.get(uiFileds[index]);
					}
				}
			}
		}
		return i;
	}

	
	/**
	 * 将ScrollView滚动到内容底部
	 */
	public void fullScroll(ScrollView scrollView) {
		// Works out the bottom of the last child, plus the bottom padding, and the largest scroll
		// offset. With no children, bottom equals the view height.
		int height = scrollView.getHeight();
		int bottom;
		int maxScrollY;
		
		int count = scrollView.getChildCount();
		if (count > 0) {
			View view = scrollView.getChildAt(count - 1);
			bottom = (view.getBottom() + scrollView.getPaddingBottom());
			maxScrollY = bottom - height;
		} else {
			bottom = height;
			maxScrollY = 0;
		}
		
		int currentScrollValue = scrollView.getScrollY();
		int visibleBottom = height + currentScrollValue;
		// Returns without scrolling only when the content bottom is already inside the visible
		// window. Example: height 500, child bottom 800, scrollY 100 gives a visible bottom of
		// 600, so it scrolls by 200.
		if (maxScrollY >= currentScrollValue && bottom <= visibleBottom) {
			return;
		}
		// A positive offset scrolls down. It is smooth or instant depending on the view's setting.
		int offset = bottom - visibleBottom;
		if (scrollView.isSmoothScrollingEnabled()) {
			scrollView.smoothScrollBy(0, offset);
		} else {
			scrollView.scrollBy(0, offset);
		}
	}

	
	/**
	 * 初始化相关操作，创建控件等
	 * @param oritation
	 */
	@Override
	public void initialize(int oritation) {
		// Drops any earlier container and creates a new mDetailInfoBox, which every later builder
		// adds to.
		removeAllViews();
		//屏幕状态
		mOrientation = oritation;
		// In any other mode the constructor's 5 dp padding is kept.
		mEditorPadding = (mOrientation == 65282) ? DeviceUtils.dpToPx(getContext(), 12) : mEditorPadding;
		
		//加载存放对应银行卡的界面以及相关信息
		mDetailInfoBox = new LinearLayout(getContext());
		mDetailInfoBox.setOrientation(LinearLayout.VERTICAL);
		
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mDetailInfoBox, layoutParams);
	}
	
	private static interface ValueChecker {
		String validate(String value);
	}
	
	private final void initChecker() {
		// Guards against filling the checkers twice. Each checker returns an error message, or
		// null when the value is valid.
		if (sChecker.size() > 0) {
			return;
		}
		sChecker.append(ID_CARD, new ValueChecker() {
			@Override
			public String validate(String value) {
				if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
					return "银行卡号不能为空";
				} else if (!cardNumCheck(value.replaceAll(" ", ""))) {
					return "请输入正确的银行卡号";
				}
				return null;
			}
		});
		
		sChecker.append(ID_NAME, new ValueChecker() {
			
			@Override
			public String validate(String value) {
				// The checks run in this order: empty, then all characters in the Chinese range,
				// then length 2 to 15. A mixed value gets the Chinese error even if its length is
				// also wrong.
				if (TextUtils.isEmpty(value))
					return "持卡人姓名不能为空";
				else if (!isAllChinese(value))
					return "持卡人姓名只能为全中文";
				else if (value.length() < 2 || value.length() > 15)
					return "持卡人姓名只支持2~15个汉字";
				else
					return null;
			}
		});
		
		sChecker.append(ID_IDENTITY, new ValueChecker() {
			@Override
			public String validate(String value) {
				if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
					return "身份证号码不能为空";
				} else if (!IdCardValidator.isValidIdCard(value.replaceAll(" ", ""))) {
					return "请输入正确的身份证号码";
				}
				return null;
			}
		});
		
		sChecker.append(ID_PHONE, new ValueChecker() {
			@Override
			public String validate(String value) {
				// The value is trimmed before the whole-string phone pattern match.
				if (TextUtils.isEmpty(value))
					return "银行预留手机号不能为空";
				else if (!PHONE_PATTERN.matcher(value.trim()).matches())
					return "请输入正确的手机号";
				else
					return null;
			}
		});
		
		// Only emptiness is checked. It receives mEncryptPasswordText, so it fails until a
		// keyboard has supplied an encrypted password.
		sChecker.append(ID_FAKE_PWD, new ValueChecker() {
			@Override
			public String validate(String value) {
				if (TextUtils.isEmpty(value))
					return "取款密码不能为空";
				else
					return null;
			}
		});
		
		sChecker.append(ID_DATE, new ValueChecker() {
			@Override
			public String validate(String value) {
				if (TextUtils.isEmpty(value)) {
					return "信用卡有效日期不能为空";
				}
				// An empty value gets a specific message. Everything else, including format, month
				// and expiry checks, goes to dateCheck.
				return dateCheck(value);
			}
		});
		
		sChecker.append(ID_CVV2, new ValueChecker() {
			@Override
			public String validate(String value) {
				if (TextUtils.isEmpty(value)) {
					return "校验码不能为空";
				}
				// An empty value gets a specific message. The length rule is in verifyNumCheck.
				return verifyNumCheck(value);
			}
		});
	}
	
	/**
	 * 检测所有需要检测的值是否合法
	 * 若所有tab指定的view都不显示，则不需要进行检测
	 */
	public final boolean needCheck() {
		// False when this widget is off screen or when no editor in sIDs is shown. check() then
		// returns null at once.
		if (!isShown()) {
			return false;
		}
		for (int id : sIDs) {
			final View view = mEditors.get(id);
			if (view != null && view.isShown()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获得编辑框对应的值
	 * @param id
	 * 
	 * @return 返回值
	 */
	public String getValue(int id) {
		// The cached card's number wins over any typed text. This lets putPayValues send the bound
		// card even though no card editor is shown in order mode.
		if (id == ID_CARD && mCacheBoundCard != null) {
			return mCacheBoundCard.getCardNumber();
		} else if (id == ID_FAKE_PWD) {
			return mEncryptPasswordText;
		} else {
			EditText editor = mEditors.get(id);
			// A hidden editor returns "", so stale text in a GONE field is never submitted or
			// validated.
			if (null != editor && !editor.isShown()) {
				return "";
			}
			
			String value = editor == null ? "" : editor.getText().toString();
			if(value != null){
				// Spaces are removed from every value.
				value = value.replaceAll(" ", "");
			}
			// ID numbers are upper-cased, so a typed x is returned as X.
			return (id == ID_IDENTITY ? value.toUpperCase() : value);
		}
	}
	
	/**
	 * 获得是否接受银行选卡协议
	 */
	public String getIsBindBankCard() {
		if (mBindBackCard == null) {
			return "";
		}
		// "" means agreed or no agreement row; "N" means unchecked.
		return mBindBackCard.isChecked() ? "" : "N";
	}
	
	/**
	 * @return 返回一个新的银行卡，非验证卡号状态或卡号为空时为null
	 */
	public OrderRequestTask getNewCard() {
		// Only check-card mode produces a new card, built from the typed number with spaces
		// removed.
		if (mActionCode != ACTION_CHECK_CARD) {
			return null;
		}
		final String value = getValue(ID_CARD);
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
			return null;
		}
		final String cardNo = value.replaceAll(" ", "");
		final OrderRequestTask card = new OrderRequestTask();
		card.setCardNumber(cardNo);
		// The last four characters become the card's short number. A value under 4 characters
		// makes substring throw.
		card.setCardLastNo(cardNo.substring(cardNo.length() - 4));
		return card;
	}
	
	/**
	 * 向参数中填入编辑框对应的数据
	 * @param params 
	 */
	public void putPayValues(String[] params) {
		// The array must have at least 17 slots. Only indices 1-4, 6-10 and 12 are written, and
		// the rest are left for the caller.
		if (params == null || params.length < 17) {
			throw new IllegalArgumentException("@Generate Params: Length of params is illegal!");
		}
		
		params[1] = getValue(ID_CARD);
		params[2] = getValue(ID_DATE);
		params[3] = getValue(ID_CVV2);
		params[4] = getValue(ID_PHONE);
		params[6] = getValue(ID_IDENTITY);
		params[7] = getValue(ID_NAME);
		params[8] = getValue(ID_FAKE_PWD);
		params[9] = getCardType();
		// The pay parameter and card type (index 9) come from the cached card. Without one, index
		// 10 is "" and index 9 is null.
		params[10] = mCacheBoundCard == null ? "" : mCacheBoundCard.getPayParam();
		params[12] = getIsBindBankCard();
	}
	
	private String getCardType() {
		// Null when no card is cached.
		return mCacheBoundCard != null ? mCacheBoundCard.getCardType() : null;
	}
	//银行卡协议点击监听器接口
	public interface ProtocolClickListener {
		void onProtocolTextClick();
		void onProtocolIconClick();
		void onPhoneHelpClick();
	}
	
	public void setOnBindBankCardPotocalClickListener(ProtocolClickListener listener) {
		mProtocalClickListener = listener;
	}
	
	public void bindPaysBtnListener(ViewActionListener listener) {
		mPaysActionListener = listener;
	}
	
	public int getActionCode() {
		return mActionCode;
	}
	
	public OrderRequestTask getCheckedCard() {
		return mCacheBoundCard;
	}
	
	/**
	 * 清除所有编辑框的信息
	 */
	public final void clearValues() {
		// Clears every registered editor and the password tag. mEncryptPasswordText and
		// mCacheBoundCard are left as they are.
		if(mEditors == null){
			return;
		}
		
		for(int i = 0; i < mEditors.size(); i++){
			mEditors.valueAt(i).setText("");
			if(PayCardDetailInputor.ID_FAKE_PWD == mEditors.keyAt(i)){
				mEditors.valueAt(i).setTag(null);
			}
		}
	}
	
	/**
	 * 联网去验证银行卡是否符合规则
	 * @param card 待验证的银行卡
	 * @param qid
	 * @param accessToken
	 */
	public void doCheckCardNumber(final OrderRequestTask card, String qid, String accessToken) {
		//取消上一次未完成的验证任务
		if (mSendCardTask != null) {
			// cancel(true) on the previous request keeps an older response from overwriting a
			// newer one.
			mSendCardTask.cancel(true);
		}
		// The loading dialog opened here is dismissed in every branch of the callback below.
		LoadingDialogManager.INSTANCE.show(getContext(), "正在验证银行卡号...", false);
		mSendCardTask = new CheckCardNumTask(getContext(), new HttpAsyncTask.ResultCallback<CheckCardNumTask.CheckCardResult>() {
					
			@Override
			public void onResponse(int local_error, String errmsg, CheckCardNumTask.CheckCardResult httpResp) {
				// Branches, in order: local error, then empty response, then server failure, then
				// success. Only success changes state.
				if (local_error != 0) {
					ToastHelper.showShortToast(PayCardDetailInputor.this.getContext(), errmsg);
					
				}  else if (httpResp == null) {
					ToastHelper.showShortToast(PayCardDetailInputor.this.getContext(), "银行卡验证失败，请稍候再试...");
					
				} else if (!httpResp.isSuccess()) {
					final int errcode = httpResp.getErrorCode();
					SdkLogger.logDebug(PayCardDetailInputor.this.TAG, "httpResp.getErrCode():", errcode);
					// These two error codes also notify the pay listener with action 65303 before
					// the toast is shown.
					if(errcode == 4010201 || errcode == 4010202){
						if (mPaysActionListener != null) {
							mPaysActionListener.doAction(65303, PayCardDetailInputor.this);
						}
					}
					
					String msg = httpResp.getErrorMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = "银行卡验证失败，请稍候再试...";
					}
					ToastHelper.showShortToast(PayCardDetailInputor.this.getContext(), msg);
				} else {
					//缓存验证通过的卡信息
					setValue(ID_CARD, "");
					mCacheBoundCard = httpResp.getCardInfo();
					if (mPaysActionListener != null) {
						mPaysActionListener.doAction(65298, PayCardDetailInputor.this, true);
					}
				}
				
				//验证完毕之后，关闭相应的对话框
				LoadingDialogManager.INSTANCE.dismiss();
			}
		}).executeOnExecutor(DeviceUtils.threadPool, new String[]{qid, accessToken, card.getCardNumber()});
	}
	
	public static boolean isAllChinese(String str) {
		// Null and blank strings are rejected. Every character must then fall inside the range
		// tested below, so spaces or Latin letters anywhere make the check fail.
		if(str == null || "".equals(str.trim())){
			return false;
		}
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			//不在汉字编码范围内
			if(c < 0x4E00 || c > 0x29FA5){
				return false;
			}
		}
		return true;
	}
	
	
}
