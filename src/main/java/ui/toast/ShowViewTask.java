/*
 * Runnable that attaches its toast's view to the window when run.
 */
package ui.toast;

public class ShowViewTask implements Runnable {
	public final CustomToast toast;

	public ShowViewTask(CustomToast toast) {
		this.toast = toast;
	}

	@Override
	public void run() {
		CustomToast.addToWindow(toast);
	}
}
