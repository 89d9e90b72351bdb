/*
 * Runnable that advances the shared CustomToast queue.
 */
package ui.toast;

public final class NextToastTask implements Runnable {
	public NextToastTask() {
	}

	@Override
	public void run() {
		CustomToast.advanceQueue();
	}
}
