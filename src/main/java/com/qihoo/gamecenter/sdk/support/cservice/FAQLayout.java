/*
 * Builds a customer-service FAQ screen. The constructor shows a centered progress bar and starts a
 * FaqRequest, whose callback parses the reply into a list of question titles and a map of answers
 * keyed by each title's hash code. When the reply is missing, empty, flagged with a non-zero error
 * code or unparsable, parseNativeCache parses the last saved reply, or a built-in default, in the
 * same format instead. initUI then rebuilds the view as a scrolling column of cards, each showing
 * a question with its answer hidden, and onClick toggles a card's answer and background through
 * the FAQItemTag stored on it.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.SpanClickMovementMethod;
import com.qihoo.gamecenter.sdk.support.component.LoadableComponent;
import com.qihoo.gamecenter.sdk.support.cservice.request.FaqRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQLayout extends FrameLayout implements LoadableComponent, View.OnClickListener {
	
	/**
	 * Per-card state kept as the card's view tag, so onClick can reach the card's views and know
	 * whether its answer is open.
	 */
	public static class FAQItemTag {
		LinearLayout container;
		TextView questionView;
		TextView answerView;
		boolean expanded;
		int position;
	}

	private static final String TAG = "FAQLayout";

	private Activity mContainer;
	private ArrayList<String> questions = new ArrayList<String>();
	/**
	 * Answer text keyed by the hash code of its question title; initUI looks an answer up with the
	 * same key, e.g. the title at questions.get(i) finds the entry appended under that title's
	 * hashCode().
	 */
	private SparseArray<String> answers = new SparseArray<String>();

	private ResourceLoader mLoadResource;

	/**
	 * These pixel sizes are static, so every constructor call recomputes them from its own
	 * activity and they are shared by all instances.
	 */
	private static int MARGIN_EDGE;
	private static int MARGIN_TEXT;

	private static int ITEM_SPACE ;

	public FAQLayout(Activity container) {
		super(container);
		mContainer = container;
		mLoadResource = ResourceLoader.getInstance(mContainer);
		// The sizes set below are read only by initUI, which runs from the request callback or the
		// cache fallback, not here.
		this.loadFAQFromServer();
		ITEM_SPACE = DeviceUtils.dpToPx(mContainer, 10);
		MARGIN_EDGE = DeviceUtils.dpToPx(mContainer, 8);
		MARGIN_TEXT = DeviceUtils.dpToPx(mContainer, 6);
	}

	private CustProgressBar mProgressBar;

	private void loadFAQFromServer() {
		showProcess();
		FaqRequest faqeditor = new FaqRequest(mContainer, null);
		// FAQQueryCallback receives the reply and fills the lists; the progress bar stays shown
		// until that callback hides it.
		faqeditor.startTask(new FAQQueryCallback(), "");
	}

	public void showProcess() {
		if (mProgressBar == null) {
			mProgressBar = new CustProgressBar(mContainer, "qihoo_loadingmotion.png");
		} else {
			// A view can have only one parent, so a reused bar is hidden and detached before it is
			// added again below.
			ViewParent parent = mProgressBar.getParent();

			mProgressBar.hide();

			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mProgressBar);
			}
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mProgressBar.show();
		this.addView(mProgressBar, params);
	}

	/**
	 * Detaches the bar from whatever view holds it, not only from this layout, so it works
	 * wherever the bar was added.
	 */
	public void hideProgress() {
		if (mProgressBar != null) {
			ViewParent parent = mProgressBar.getParent();

			mProgressBar.hide();

			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mProgressBar);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		// Clears the progress bar and any earlier list, so calling initUI again replaces the
		// content instead of stacking a second scroll view.
		this.removeAllViews();
		ScrollView scrollview = new ScrollView(mContainer);
		LinearLayout faqs = new LinearLayout(mContainer);
		faqs.setOrientation(LinearLayout.VERTICAL);
		faqs.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		scrollview.addView(faqs);
		for (int i = 0; i < questions.size(); i++) {
			final String q = questions.get(i);
			// Blank titles get no card but keep their index, so tag.position matches the index in
			// questions, not the card's place on screen.
			if(TextUtils.isEmpty(q)) continue;
			final LinearLayout container = new LinearLayout(mContainer);
			final FAQItemTag tag = new FAQItemTag();
			container.setOrientation(LinearLayout.VERTICAL);
			// the container has its own params object; both text views share a second one
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(MARGIN_EDGE, ITEM_SPACE, MARGIN_EDGE, ITEM_SPACE);
			container.setLayoutParams(params);
			// collapsed item background
			container.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741703));
			container.setPadding(DeviceUtils.dpToPx(mContainer, 10),
					DeviceUtils.dpToPx(mContainer, 13),
					DeviceUtils.dpToPx(mContainer, 10),
					DeviceUtils.dpToPx(mContainer, 10));
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(MARGIN_EDGE, MARGIN_TEXT, MARGIN_EDGE, MARGIN_TEXT);
			//问题
			TextView question = new TextView(mContainer);
			question.setGravity(Gravity.CENTER_VERTICAL);
			question.setTextColor(Color.parseColor("#3588b7"));
			question.setText(q);
			question.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(mContainer, 16));
			// Question and answer both hold this one object, so whichever setMargins
			// call comes last sets the margins for both.
			params.setMargins(MARGIN_EDGE, DeviceUtils.dpToPx(mContainer, 4), MARGIN_EDGE,MARGIN_TEXT);
			//答案
			TextView answer = new TextView(mContainer);
			answer.setTextColor(Color.BLACK);
			// Removing runs of carriage returns turns the stored \r\n line breaks into plain \n.
			answer.setText(answers.get(q.hashCode()).replaceAll("\\r+", ""));
			answer.setVisibility(View.GONE);

			answer.setLineSpacing(20, 1);
			answer.setLinkTextColor(0xFF3333FF);
			String model = Build.MODEL;
			// On device models whose name contains both MI and 2A only web addresses are linked;
			// elsewhere web, email, phone and map links are all detected.
			if(model.contains("MI") && model.contains("2A"))
			{
				answer.setAutoLinkMask(Linkify.WEB_URLS);
			}
			else
			{
				answer.setAutoLinkMask(Linkify.ALL);
			}
			// Links are marked but not made clickable by the TextView itself; touches on the text
			// are handled by the SpanClickMovementMethod set next.
			answer.setLinksClickable(false);
			answer.setMovementMethod(new SpanClickMovementMethod());
			answer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14.7f));
			container.addView(question, params);
			container.addView(answer, params);
			tag.container = container;
			tag.expanded = false;
			tag.questionView = question;
			tag.answerView = answer;
			tag.position = i;
			// The tag is how onClick, shared by all cards, tells which card was tapped.
			container.setTag(tag);
			faqs.addView(container);
			container.setOnClickListener(this);
		}
		this.addView(scrollview);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void initStates() {
		// Requests the FAQ again without showing the progress bar; the reply goes through the same
		// callback as the first load.
		FaqRequest faqeditor = new FaqRequest( mContainer ,null);
		faqeditor.startTask(new FAQQueryCallback(), "");
	}
	
	@Override
	public void clearStates() {	
	}
	

	/**
	 * Parses the server reply, whose content field holds a second JSON object with error_code and
	 * a faqs array of title and content entries.
	 */
	private class FAQQueryCallback extends BaseTaskTermination {

		@Override
		public void onTerminated(String result, Context context) {
			super.onTerminated(result, context);
			SdkLogger.logDebug(TAG, "FAQQueryCallBack, result = " + result);
			hideProgress();
			if (result != null) {
				try {
					JSONObject objs = new JSONObject(result);
					String temp = objs.getString("content");
					// An empty content string means no usable data, so the saved copy is shown
					// instead.
					if(TextUtils.isEmpty(temp.toString()))
					{
						parseNativeCache();
						return;
					}
					JSONObject obj = new JSONObject(temp);
					// optInt gives 0 when error_code is missing, so a reply without that field is
					// treated as a success.
					if (obj.optInt("error_code") == 0) {
						String faqs = obj.optString("faqs");
						if (!TextUtils.isEmpty(faqs)) {
							// The old list is cleared only when the new faqs field is non-empty;
							// otherwise the earlier questions remain.
							questions.clear();
							JSONArray array = new JSONArray(faqs);
							SdkLogger.logDebug(TAG, "faqs.length = " + array.length());
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								String title = json.getString("title");
								if (!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(title.trim())) {
									questions.add(title);
									answers.append(title.hashCode(), json.getString("content"));
								}
							}
						}
						// The whole raw reply, not just the faqs, is saved under key -513 so
						// parseNativeCache can parse it the same way later; it is saved whenever
						// error_code is 0, even if it held no questions.
						FeedbackHelper.saveEditorCache(mContainer, -513, result);
						if (!questions.isEmpty()) {
							initUI();
						}
					} else {
						parseNativeCache();
					}
				} catch (Exception e) {
					SdkLogger.logError(TAG, e.toString());
					parseNativeCache();
				}
			} else {
				parseNativeCache();
			}
		}

	}


	@Override
	public void onClick(View view) {
		// Every container given this listener got a FAQItemTag in initUI, which is what makes this
		// cast hold.
		FAQItemTag tag = (FAQItemTag) view.getTag();
		if (!tag.expanded) {
			tag.answerView.setVisibility(View.VISIBLE);
			// expanded item background
			tag.container.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741702));
		} else {
			tag.answerView.setVisibility(View.GONE);
			tag.container.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741703));
		}
		// Changing the background drawable can reset the view's padding to the drawable's own, so
		// the padding from initUI is applied again after each swap.
		tag.container.setPadding(DeviceUtils.dpToPx(mContainer, 10),
				DeviceUtils.dpToPx(mContainer, 13),
				DeviceUtils.dpToPx(mContainer, 10),
				DeviceUtils.dpToPx(mContainer, 10));
		tag.expanded = !tag.expanded;
		view.setTag(tag);
	}
	/**
	 * Reads the last reply saved by FAQQueryCallback, or the built-in default below when nothing
	 * is saved, and parses it with the same two-level layout.
	 */
	private void parseNativeCache(){
		String ret = FeedbackHelper.loadEditorCache(mContainer, -513);
		if(TextUtils.isEmpty(ret))
		{
			ret = "{\"content\":{\"error_code\":0,\"faqs\":[{\"content\":\"亲爱的用户您好，如果您绑定了手机或邮箱，请到 http://account.example/findpwdwap 找回密码。若未绑定，请将您的资料发送至 support@service.example\r\n您需要提供以下资料：\r\n1.\t您所使用的Acme产品（如：Acme石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机号）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"1\",\"title\":\"1.\t如果忘记密码或者账号被盗怎么办？\"},{\"content\":\"亲爱的用户您好，修改密保信息，请登录 http://account.example/profile/accountsecurity ，若由于您中途更换了手机或邮箱，无法自行修改密保信息，请将您的个人资料发送到 support@service.example，我们会有工作人员帮您核实并修改。\r\n您需要提供以下资料：\r\n1.\t您所使用的Acme产品（如：Acme石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机登）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"2\",\"title\":\"2.\t如何修改我的密保邮箱或密保手机？\"},{\"content\":\"亲爱的用户您好，为了保证您的充值卡金额不丢失，我们已将您的充值卡金额转换成了Acme币，请查询您的Acme币余额，使用Acme币余额进行支付。\r\n当充值卡金额大于实际消费金额时，您可以成功支付，卡内的剩余金额将自动存入您的Acme币账户。若充值卡金额小于实际消费金额，您将会支付失败，卡内的金额将全部存为Acme币。\",\"id\":\"3\",\"title\":\"3.\t使用充值卡支付失败了，卡里的钱会丢吗？\"},{\"content\":\"亲爱的用户您好，由于您的手机操作系统版本为安卓2.3或以下版本，对于新功能兼容性较差。您可在调出支付密码输入页面时，按系统home键返回到系统主界面，再按程序切换键，切换回游戏，即可输入密码。建议您使用sogo输入法。如仍未解决，建议您使用其它方式进行充值。\",\"id\":\"4\",\"title\":\"4.\t使用Acme币支付，在输入支付密码时，没有键盘弹出怎么办？\"},{\"content\":\"亲爱的用户您好，遇到这种情况请到Acme的支付界面，点击“充值记录”，查看您本次的交易记录的详情，请通过客服系统“提意见”或 support@service.example 将“订单号”发送给我们，请尽量留下您的联系方式，方便我们与您核实信息。\",\"id\":\"5\",\"title\":\"5.\t我已经支付成功了，银行卡也扣钱了，但却没有获得游戏道具，怎么办？\"},{\"content\":\"亲爱的用户您好，如果您需要为Acme币充值，请登录 pay.example 进行充值操作。\",\"id\":\"6\",\"title\":\"6.\t如何给Acme币充值？\"}]},\"error_code\":\"0\",\"error_msg\":\"请求成功\"}";
		}
		try {
			JSONObject comments = new JSONObject(ret);
			String content = comments.getString("content");
			// Empty content means the saved reply carried no FAQ, so its error_msg is shown as a
			// toast and the screen is left unchanged.
			if(TextUtils.isEmpty(content.toString()))
			{
				String error_msg = comments.getString("error_msg");
				ToastHelper.showToast(mContainer, error_msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
				return;
			}
			JSONObject json = new JSONObject(content);
			// Unlike the callback, this path clears the list before error_code is checked, so a
			// cached reply with a non-zero code leaves no questions and initUI is skipped.
			questions.clear();
			int faqCode = json.optInt("error_code");
			if(faqCode == 0)
			{
				String faqs = json.optString("faqs");
				if(!TextUtils.isEmpty(faqs))
				{
					JSONArray array = new JSONArray(faqs);
					SdkLogger.logDebug(TAG, "faqs.length = " + array.length());
					for (int i = 0; i < array.length(); i++) {
						JSONObject detailjson = array.getJSONObject(i);					
						String title = detailjson.getString("title");
						if (!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(title.trim())) {
							questions.add(title);
							answers.append(title.hashCode(), detailjson.getString("content"));
						}
					}
				}
			}else {
				// At this inner level the message is read from the field error, not error_msg as
				// at the outer level.
				String error_msg = json.optString("error");
				if(!TextUtils.isEmpty(error_msg))
				{
					ToastHelper.showToast(mContainer, error_msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
				}
			}
		} catch (Exception e) {
			// If parsing fails partway through the array, the titles added before the failure are
			// still shown below.
			SdkLogger.logError(TAG, e.toString());
		}
		if(questions != null && !questions.isEmpty())
		{
			initUI();
		}
	}
}
