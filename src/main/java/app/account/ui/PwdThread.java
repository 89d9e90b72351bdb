/*
 * A plain thread that runs the given task and also keeps a reference to the pad.
 */
package app.account.ui;

public class PwdThread extends Thread {
    public final PasswordPad pad;

    public PwdThread(PasswordPad passwordPad, Runnable runnable) {
        super(runnable);
        this.pad = passwordPad;
    }
}
