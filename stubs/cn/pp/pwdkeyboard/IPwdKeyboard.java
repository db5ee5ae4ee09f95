// Stand-in for the PP password keyboard SDK's listener (cn.pp.pwdkeyboard.IPwdKeyboard), which no
// registry serves.
package cn.pp.pwdkeyboard;

public interface IPwdKeyboard {
    void onShow();

    void onPwdChange(int before, int now);

    /** state 1: the user pressed done; 0: dismissed without done. */
    void onDismiss(String encrypted, int length, int state);
}
