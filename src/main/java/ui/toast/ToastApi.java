/*
 * Common toast interface whose setters return a ToastApi for chaining.
 */
package ui.toast;

public interface ToastApi {
	ToastApi setGravity(int gravity, int xOffset, int yOffset);

	ToastApi setDuration(long duration);

	ToastApi setText(String text);

	void show();

	void cancel();
}
