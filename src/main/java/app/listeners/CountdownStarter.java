/*
 * Runs a countdown once a second over the hours, minutes and seconds held in a
 * VoiceNotesLists.PlayClickListener, and writes the remaining time to a TextView as hh:mm:ss. The
 * TimerTask runs on the listener's Timer thread and changes the shared counters directly. Both the
 * text update and the final button click go to the UI thread through the listener's outer
 * activity. When all three counters reach zero, the button is clicked in code, so its own click
 * handler runs at the end.
 */
package app.listeners;

import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.pelvatro.VoiceNotesLists;

import java.util.TimerTask;

public class CountdownStarter implements Runnable {

    public final VoiceNotesLists.PlayClickListener timerState;
    public final Button button;
    public final TextView timeView;

    public CountdownStarter(VoiceNotesLists.PlayClickListener timerState, Button button, TextView timeView) {
        this.timerState = timerState;
        this.button = button;
        this.timeView = timeView;
    }

    @Override
    public void run() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // On zero, seconds wrap to 59 and one minute is borrowed, but only when a minute
                // or an hour is left; with nothing left the seconds still reset to 59.
                if (timerState.seconds <= 0) {
                    timerState.seconds = 59;
                    if (timerState.minutes > 0 || timerState.hours > 0) {
                        --timerState.minutes;
                    }
                } else {
                    --timerState.seconds;
                }
                Log.d("timer", String.valueOf(timerState.seconds));

                // An hour is taken when the wrap above borrowed a minute from zero, e.g.
                // 1:00:00 becomes 0:59:59.
                if (timerState.minutes < 0 && timerState.hours > 0) {
                    --timerState.hours;
                    timerState.minutes = 59;
                }

                // Checked after the decrement, so a timer at 0:00:01 clicks the button on the tick
                // that reaches 0:00:00.
                if (timerState.hours <= 0 && timerState.minutes <= 0 && timerState.seconds <= 0) {
                    timerState.outer.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button.callOnClick();
                        }
                    });
                }
                // Each part is padded to two digits, so 1 h 5 min 7 s gives 01:05:07; values of 10
                // and up are used as they are.
                StringBuilder time = new StringBuilder();
                String seconds;
                String minutes;
                String hours;

                if (timerState.seconds < 10) {
                    seconds = "0" + timerState.seconds;
                } else {
                    seconds = String.valueOf(timerState.seconds);
                }

                if (timerState.minutes < 10) {
                    minutes = "0" + timerState.minutes;
                } else {
                    minutes = String.valueOf(timerState.minutes);
                }

                if (timerState.hours < 10) {
                    hours = "0" + timerState.hours;
                } else {
                    hours = String.valueOf(timerState.hours);
                }
                time.append(hours).append(":").append(minutes).append(":").append(seconds);
                timerState.outer.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeView.setText(time.toString());
                    }
                });
            }
        };
        try {
            // A delay of 0 runs the first tick at once, then one every 1000 ms. Timer.schedule
            // throws IllegalStateException if the timer was cancelled or the task was already
            // scheduled; that is only logged, and no countdown starts.
            timerState.timer.schedule(task, 0, 1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
