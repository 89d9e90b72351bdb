/*
 * Shows toasts by adding a view straight to the WindowManager and queues them so they appear one
 * at a time. show() enqueues a toast and, when idle, posts nextTask. showNext attaches the head of
 * the queue, then after its duration posts its hideTask and another nextTask. hide() detaches the
 * view and polls the head. When the queue is empty, showingCount drops back to 0.
 */
package ui.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.CommonUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomToast implements ToastApi {
	/**
	 * Bound to the looper of the thread that first loads this class, and every show, hide and
	 * advance step runs there.
	 */
	public static Handler handler = new Handler();
	public static BlockingQueue<CustomToast> queue = new LinkedBlockingDeque<CustomToast>();
	// 1 while the queue is being worked off, 0 when idle
	public static AtomicInteger showingCount = new AtomicInteger(0);
	public static final Runnable nextTask = new NextToastTask();
	public Context context;
	public View view;
	public final Runnable showTask = new ShowViewTask(this);
	public final Runnable hideTask = new HideViewTask(this);
	public long duration;
	public WindowManager.LayoutParams params;
	public WindowManager windowManager;

	public CustomToast(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		this.params = new WindowManager.LayoutParams();
		this.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		this.params.format = PixelFormat.TRANSLUCENT;
		this.params.windowAnimations = android.R.style.Animation_Toast;
		this.params.type = WindowManager.LayoutParams.TYPE_TOAST;
		this.params.setTitle("Toast");
		// The window never takes focus or touches, so input reaches whatever lies underneath.
		this.params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		this.params.gravity = Gravity.CENTER;
	}

	public static ToastApi makeText(Context context, String message, long duration) {
		ToastApi toast = new CustomToast(context);
		toast.setText(message);
		toast.setDuration(duration);
		// Places the toast at bottom center, lifted 64 dp above the edge.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, CommonUtils.dpToPx(context, 64));
		return toast;
	}

	public static void advanceQueue() {
		showNext();
	}

	public static void addToWindow(CustomToast toast) {
		toast.addToWindow();
	}

	public static void hide(CustomToast toast) {
		toast.hide();
	}

	public static void showNext() {
		CustomToast next = queue.peek();
		if (next == null) {
			showingCount.decrementAndGet();
		} else {
			handler.post(next.showTask);
			// hideTask is posted before nextTask with the same delay, so it runs first and polls
			// this toast off the queue before nextTask peeks for the next one.
			handler.postDelayed(next.hideTask, next.duration);
			handler.postDelayed(nextTask, next.duration);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Resolves START/END gravity against the layout direction; view may still be null here.
			gravity = Gravity.getAbsoluteGravity(gravity, this.context.getResources().getConfiguration().getLayoutDirection());
		}

		this.params.gravity = gravity;
		// Only horizontal fill sets every bit of the mask, and then the window stretches across
		// the width. The vertical check works the same way.
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.HORIZONTAL_GRAVITY_MASK) {
			this.params.horizontalWeight = 1.0F;
		}

		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.VERTICAL_GRAVITY_MASK) {
			this.params.verticalWeight = 1.0F;
		}

		this.params.y = yOffset;
		this.params.x = xOffset;
		return this;
	}

	@Override
	public ToastApi setDuration(long duration) {
		if (duration < 0) {
			this.duration = 0L;
		}

		// 0 and 1 stand for the short and long system toast durations
		if (duration == 0L) {
			// Any other value is used directly as milliseconds.
			duration = 2000L;
		} else if (duration == 1L) {
			duration = 3500L;
		}

		this.duration = duration;
		return this;
	}

	public ToastApi setView(View view) {
		this.view = view;
		return this;
	}

	@Override
	public ToastApi setText(String s) {
		// Borrows a platform toast's default layout and writes the message into its message
		// TextView. If either is missing, the view stays as it was.
		android.widget.Toast t = android.widget.Toast.makeText(context, s, android.widget.Toast.LENGTH_SHORT);
		View view = t.getView();
		if (view != null) {
			TextView tv = view.findViewById(android.R.id.message);
			if (tv != null) {
				tv.setText(s);
				setView(view);
			}
		}
		return this;
	}

	@Override
	public void show() {
		// Without a view there is nothing to show, and hide() could never dequeue it.
		if (this.view == null) {
			return;
		}
		queue.offer(this);
		if (showingCount.get() == 0) {
			showingCount.incrementAndGet();
			handler.post(nextTask);
		}
	}

	@Override
	public void cancel() {
		if (showingCount.get() == 0 && queue.isEmpty()) {
			return;
		}

		// only the toast currently on screen can be cut short
		if (equals(queue.peek())) {
			// Dropping the delayed advance lets the next toast start right after the immediate
			// hide. The old delayed hideTask may still fire, but hide() then finds a null view and
			// does nothing.
			handler.removeCallbacks(nextTask);
			handler.post(hideTask);
			handler.post(nextTask);
		}
	}

	public final void hide() {
		if (this.view != null) {
			if (this.view.getParent() != null) {
				windowManager.removeView(this.view);
				queue.poll();
			}
			this.view = null;
		}
	}

	public final void addToWindow() {
		if (this.view != null) {
			// An attached view is removed first, so the same view is never added twice.
			if (this.view.getParent() != null) {
				windowManager.removeView(this.view);
			}
			windowManager.addView(this.view, this.params);
		}
	}
}
