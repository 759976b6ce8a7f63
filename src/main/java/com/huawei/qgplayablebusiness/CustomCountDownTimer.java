package com.huawei.qgplayablebusiness;

import android.os.CountDownTimer;

/**
 * A custom CountDownTimer that provides pause and resume functionality.
 * <p>
 * Overview:
 * This class wraps the standard Android {@link CountDownTimer} and adds the ability to pause and resume
 * the countdown for a specified duration. It is useful in scenarios where the countdown timer needs
 * to be temporarily halted and resumed (e.g., for user-paused actions or time-based events).
 * </p>
 * <p>
 * Key Features:
 * <ul>
 *     <li>Pause/Resume functionality: Allows the countdown to be paused and resumed at any time.</li>
 *     <li>Callback support: Notifies the user on timer ticks and timer finish.</li>
 *     <li>Time tracking: Tracks the remaining time even when paused.</li>
 * </ul>
 * </p>
 *
 * Usage:
 * <pre>
 *     CustomCountDownTimer timer = new CustomCountDownTimer(60000, 1000) {
 *         &#064;Override
 *         public void onTimerTick(long millisUntilFinished) {
 *             // Custom logic on each tick
 *         }
 *
 *         &#064;Override
 *         public void onTimerFinish() {
 *             // Custom logic on timer completion
 *         }
 *     };
 *
 *     timer.start(); // Start the countdown
 * </pre>
 * </p>
 */
public abstract class CustomCountDownTimer {
    private static final String TAG = "CustomCountDownTimer";

    private CountDownTimer countDownTimer;
    /**
     * Updated only on unpaused ticks and on finish, so it lags real time by up to one interval.
     */
    private long remainingTime;
    private boolean isPaused;
    private long intervalTime;

    /**
     * Constructs a CustomCountDownTimer with the given total time and interval.
     *
     * @param millisInFuture    The number of milliseconds for the countdown.
     * @param countDownInterval The interval at which the timer ticks.
     */
    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        // The timer is created here but not started; start() must be called.
        isPaused = false;  // Initial state: not paused
        remainingTime = millisInFuture;
        intervalTime = countDownInterval;
        countDownTimer = createCountDownTimer(millisInFuture, countDownInterval);
    }

    /**
     * Creates a new instance of CountDownTimer with the specified time and interval.
     *
     * @param millisInFuture    The total time to count down from.
     * @param countDownInterval The interval at which to call onTick.
     * @return The created CountDownTimer.
     */
    private CountDownTimer createCountDownTimer(long millisInFuture, long countDownInterval) {
        return new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arriving while paused are ignored, so remainingTime keeps the value it had
                // when pause() ran.
                if (!isPaused) {
                    // Only update remaining time if the timer is not paused
                    remainingTime = millisUntilFinished;
                    onTimerTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Not guarded by isPaused, unlike onTick.
                remainingTime = 0;
                onTimerFinish();
            }
        };
    }

    /**
     * Callback triggered on every tick of the timer.
     *
     * @param millisUntilFinished The remaining time (in milliseconds) for the countdown.
     */
    public abstract void onTimerTick(long millisUntilFinished);

    /**
     * Called when the timer finishes the countdown.
     */
    public abstract void onTimerFinish();

    /**
     * Pauses the countdown.
     * <p>
     * If the timer is paused, it can be resumed later using the {@link #resume()} method.
     * </p>
     */
    public void pause() {
        // No-op once finished (remainingTime 0) or when already paused.
        if (!isPaused && remainingTime > 0) {
            countDownTimer.cancel();  // Stop the countdown
            isPaused = true;  // Set paused state
        }
    }

    /**
     * Resumes the countdown.
     * <p>
     * If the timer was paused, it will continue the countdown from the remaining time.
     * </p>
     */
    public void resume() {
        if (isPaused) {
            // Resumes from the last tick's value, not the exact pause moment. Example: 60000 ms
            // with 1000 ms ticks, last tick at 45000, paused 600 ms later: the countdown restarts
            // at 45000, repeating those 600 ms.
            countDownTimer =
                    createCountDownTimer(remainingTime, intervalTime); // Create a new countdown with remaining
            // time
            countDownTimer.start();  // Restart the countdown
            isPaused = false;  // Set resumed state
        }
    }

    /**
     * Starts the countdown.
     * <p>
     * If the timer is not paused, it will begin the countdown.
     * </p>
     */
    public void start() {
        // While paused this does nothing; only resume() continues. After cancel() it restarts the
        // current timer from that timer's full duration.
        if (!isPaused) {
            countDownTimer.start();
        }
    }

    /**
     * Cancels the countdown timer.
     * <p>
     * This will stop the current countdown and reset the paused state to false.
     * </p>
     */
    public void cancel() {
        // remainingTime is kept as it was, not reset.
        countDownTimer.cancel();
        isPaused = false;  // Reset paused state
    }

    /**
     * Returns the remaining time in milliseconds for the countdown.
     *
     * @return The remaining time in milliseconds.
     */
    public long getRemainingTime() {
        return remainingTime;  // Return the remaining time
    }
}
