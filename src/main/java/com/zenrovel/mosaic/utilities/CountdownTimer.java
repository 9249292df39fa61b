package com.zenrovel.mosaic.utilities;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * Example of showing a 30 second countdown in a text field:
 * <p>
 * <pre class="prettyprint">
 * new CountdownTimer(30000, 1000) {
 * <p>
 * public void onTick(long millisUntilFinished) {
 * mTextField.setText(&quot;seconds remaining: &quot; + millisUntilFinished / 1000);
 * }
 * <p>
 * public void onFinish() {
 * mTextField.setText(&quot;done!&quot;);
 * }
 * }.start();
 * </pre>
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that one call to
 * {@link #onTick(long)} won't ever occur before the previous callback is complete.
 * This is only relevant when the implementation of {@link #onTick(long)} takes an amount of
 * time to execute that is significant compared to the countdown interval.
 */
public abstract class CountdownTimer
{
	public static final Companion Companion = new Companion();

	/**
	 * Duration of the countdown in millis.
	 */
	private final long millisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long countDownInterval;

	private boolean cancelled;

	private long deadlineMillis;

	private final Handler handler;

	/**
	 *
	 * @param millisInFuture The number of millis in the future from the call
	 *   to {@link #start()} until the countdown is done and {@link #onFinish()}
	 *   is called.
	 * @param countDownInterval The interval along the way to receive
	 *   {@link #onTick(long)} callbacks.
	 */
	public CountdownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
		// The no-argument Handler binds to the Looper of the constructing thread, so the timer
		// must be built on a Looper thread, and its callbacks run there.
		this.handler = new Handler() {
			@Override
            public void handleMessage(Message msg) {

                // Holding the timer's own lock keeps one onTick call from overlapping the
                // previous one; start() takes the same lock.
                synchronized (CountdownTimer.this) {
                    // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes
                    // never move the deadline.
                    long millisLeft = deadlineMillis - SystemClock.elapsedRealtime();

                    // Zero or negative means the deadline has passed, so it finishes without a
                    // final tick.
                    if (millisLeft <= 0) {
                        onFinish();
                    } else if (millisLeft < countDownInterval) {
						// no tick, just delay until done
						sendMessageDelayed(obtainMessage(CountdownTimer.MSG), millisLeft);
					} else {
						// Measured before the callback so the next tick is timed from when this
						// one began, not when it ended.
						long lastTickStart = SystemClock.elapsedRealtime();
						onTick(millisLeft);

						// take into account user's onTick taking time to
						// execute
						long delay = lastTickStart + CountdownTimer.this.countDownInterval - SystemClock.elapsedRealtime();

						// special case: user's onTick took more than
						// interval to
						// complete, skip to next interval
						while (delay < 0) {
							// Example: interval 1000, a callback that took 2300 ms gives delay
							// -1300, which becomes 700. Ticks stay on the interval grid, and
							// missed ticks are dropped.
							delay += CountdownTimer.this.countDownInterval;
						}

						// A cancel() made inside onTick sets this flag. removeMessages alone
						// could not stop the message posted here.
						if (!cancelled) {
							sendMessageDelayed(obtainMessage(CountdownTimer.MSG), delay);
						}
					}
				}
			}

        };
    }

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
        // Removing pending messages stops a scheduled tick. The flag covers a handler call already
        // running.
        this.handler.removeMessages(MSG);
        this.cancelled = true;
    }

	/**
	 * Callback fired on regular interval.
	 * @param millisUntilFinished The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

	/**
	 * Start the countdown.
	 */
	public synchronized final CountdownTimer start() {
        // A zero or negative duration calls onFinish at once, on the calling thread, with no tick
        // and no message.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        deadlineMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG));
        cancelled = false;
        return this;
    }

	private static final int MSG = 1;

	public static final class Companion {
		private Companion() {
		}
	}
}
