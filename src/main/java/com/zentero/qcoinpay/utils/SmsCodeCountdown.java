/*
 * Controls the get-SMS-code button and the code input box through a 60-second resend countdown.
 * SendSmsCodeRequest.SmsCodeListener callbacks drive it: onSuccess starts the countdown, while
 * onStart and onResult stop it and restore the button. A java.util.Timer ticks once a second on
 * its own thread, and each tick posts a message to MessageHandler2, which changes the button text
 * on the handler's thread. The input box also has an optional exact-length check.
 */
package com.zentero.qcoinpay.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.request.SendSmsCodeRequest;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 封装了SendSMS和SendSMSCode使用频繁的通用接口，包含Sms和SmsCode共用的倒计时操作。
 * 包括倒计时按钮、输入框等的初始化、显示、关闭等操作实现。
 * 
 */
public class SmsCodeCountdown implements SendSmsCodeRequest.SmsCodeListener {
    public static String TAG = "SendSMSCodeUtil";
    private final static int COUNTDOWN_MSG = 1;
    private TextView sendButton;
    /**
     * Seconds remaining. resetTimer sets it back to 60, and the timer thread decrements it on each
     * tick.
     */
    private int countdownSeconds = 60;
    private Timer timer;
    private TimerTask timerTask;
    private MessageHandler2 messageHandler;
    private EditText identifyInput;
    // 长度限制，长度不等于该值时判定为无效值。传入0代表不在该类中做长度判断。
    private int requiredLength = 0;

    /**
     * 接受短信验证码的输入框和获取短信验证码的按钮，实现获取短信验证码的倒计时控制逻辑。<br>
     * 输入框或按钮为null时抛出异常。
     * 
     */
    public SmsCodeCountdown(EditText identify, TextView getidentify)
            throws Exception {
        this.identifyInput = identify;
        this.sendButton = getidentify;
        // The fields are assigned before this check, but a plain Exception aborts construction
        // when either view is null.
        if (this.identifyInput == null || this.sendButton == null) {
            Logger.log(TAG, "SendSMSCodeUtil, UI not fit.");
            throw new Exception();
        }
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the object must be created on a thread that has one, and the button updates run there.
        messageHandler = new MessageHandler2(this);
    }

    /**
     * A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice, so each
     * countdown needs a fresh Timer and a fresh TimerTask.
     */
    private void resetTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
                Logger.log(TAG, "initTimerTask, mTimer != null, cancel and renew one.");
            } else {
                Logger.log(TAG, "initTimerTask, mTimer == null, new one.");
            }

            timer = new Timer();
            countdownSeconds = 60;
        } catch (Exception e) {
            e.printStackTrace();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Message protocol: arg1=1 means the countdown has finished; arg1=2 means update
                // the text, with arg2 holding the seconds left. The 60th tick brings the count to
                // 0 and sends arg1=1.
                countdownSeconds--;
                Message m = messageHandler.obtainMessage();
                m.what = COUNTDOWN_MSG;
                if (countdownSeconds <= 0) {
                    m.arg1 = 1;
                } else {
                    m.arg1 = 2;
                    m.arg2 = countdownSeconds;
                }
                messageHandler.sendMessage(m);
            }
        };
    }

    private void startCountdown() {
        resetTimer();
        // The first tick runs after one second, so the button shows (60) right away, then (59),
        // and so on.
        timer.schedule(timerTask, 1000, 1000);
        sendButton.setText(StringResources.getString(StringResources.StringKey.reget_identify) + "(60)");
    }

    /**
     * Only the Timer is cancelled and dropped; the old TimerTask remains until resetTimer replaces
     * it.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void resetButtonText() {
        sendButton.setText(StringResources.getString(StringResources.StringKey.reget_identify));
        enableButton();
    }

    private void enableButton() {
        sendButton.setEnabled(true);
    }

    /**
     * 主动调起文字按钮的点击事件。
     */
    public void clickSendButton() {
        sendButton.performClick();
    }

    /**
     * 重置控件状态，恢复为初始状态。包括停止倒计时、释放发送按钮、清除长度限制并恢复按钮文字。
     */
    public void reset() {
        // After reset the button reads get_identify, while a finished countdown reads
        // reget_identify.
        stopTimer();
        enableButton();
        // Reset also drops the length rule, so setRequiredLength must be called again afterwards.
        requiredLength = 0;
        sendButton.setText(StringResources.getString(StringResources.StringKey.get_identify));
    }

    /**
     * 禁用发送按钮
     */
    public void disableButton() {
        sendButton.setEnabled(false);
    }

    private void showCountdown(int time) {
        sendButton.setText(StringResources.getString(StringResources.StringKey.reget_identify) + "("
                + String.valueOf(time) + ")");
    }

    /**
     * 判定输入框中的长度是否符合要求。
     */
    public boolean isLengthValid() {
        // 长度限制
        if (requiredLength <= 0) {
            return true;
        } else {
            // The length must equal requiredLength exactly; 0 or less turns the check
            // off.
            return identifyInput.getText().length() == requiredLength;
        }
    }

    /**
     * 获取短信验证码文字信息。
     */
    public String getIdentify() {
        // isLengthValid counts the raw text, spaces included, while this value is trimmed, so "
        // 123456" fails a length of 6 even though it returns "123456".
        return identifyInput.getText().toString().trim();
    }

    /**
     * 设置按钮的点击事件Listener。
     * 
     * @param listener
     */
    public void setClickListener(SafeClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    /**
     * 输入框中输入字符串要求的长度。设置为0表示不进行长度控制。
     * 
     * @param length
     */
    public void setRequiredLength(int length) {
        requiredLength = length;
    }

    private static class MessageHandler2 extends Handler {
        WeakReference<SmsCodeCountdown> ref;

        private MessageHandler2(SmsCodeCountdown ss) {
            ref = new WeakReference<SmsCodeCountdown>(ss);
        }

        @Override
        public void handleMessage(Message msg) {
            // Because the reference is weak, the countdown object can be collected; any messages
            // that arrive after that are dropped.
            SmsCodeCountdown ss = ref.get();
            if (ss == null) {
                return;
            }
            switch (msg.what) {
            case COUNTDOWN_MSG:
                if (msg.arg1 == 1) {
                    // The Timer is stopped before the button is restored, so no later tick can
                    // overwrite the restored text.
                    ss.stopTimer();
                    ss.resetButtonText();
                } else if (msg.arg1 == 2) {
                    ss.showCountdown(msg.arg2);
                }
                break;
            }
            super.handleMessage(msg);
        }

    }

    @Override
    public void onStart() {
        // A new request stops any countdown that is running and puts the button back to
        // reget_identify, enabled.
        stopTimer();
        resetButtonText();
    }

    @Override
    public void onSuccess() {
        startCountdown();
    }

    @Override
    public void onFailure() {
        // 不做处理
    }

    @Override
    public void onResult(String value) {
        // The received code is written into the input box, and the countdown ends at once.
        identifyInput.setText(value);
        stopTimer();
        resetButtonText();
    }

}
