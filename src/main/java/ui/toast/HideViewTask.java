/*
 * Runnable that detaches its toast's view and dequeues the toast when run.
 */
package ui.toast;

public class HideViewTask implements Runnable {
	public final CustomToast toast;

	public HideViewTask(CustomToast toast) {
		this.toast = toast;
	}

	@Override
	public void run() {
		CustomToast.hide(toast);
	}
}
