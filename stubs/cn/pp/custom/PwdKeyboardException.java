// Stand-in for the PP password keyboard SDK's exception (cn.pp.custom.PwdKeyboardException), which no
// registry serves.
package cn.pp.custom;

public class PwdKeyboardException extends Exception {
    public PwdKeyboardException(String message) {
        super(message);
    }
}
