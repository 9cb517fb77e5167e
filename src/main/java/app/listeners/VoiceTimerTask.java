/*
 * Starts the recording clock on the voice notes screen. It switches the record button to a stop
 * icon, then schedules a new TimerTask on the given Timer to tick once a second, starting now.
 * Each tick advances the screen's seconds, minutes and hours counters and stores them as two-digit
 * text, which the save dialog reads for the duration. It then posts the joined HH:MM:SS text to
 * the UI thread.
 */
package app.listeners;

import android.widget.TextView;

import com.pelvatro.VoiceNotesLists;
import com.pelvatro.superenglishandgreekbible.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceTimerTask implements Runnable {
    public final VoiceNotesLists lists;
    public final CircleImageView circle;
    public final TextView timeView;
    public final Timer timer;

    public VoiceTimerTask(VoiceNotesLists lists, CircleImageView circle, TextView timeView, Timer timer) {
        this.lists = lists;
        this.circle = circle;
        this.timeView = timeView;
        this.timer = timer;

    }

    @Override
    public void run() {

        lists.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                circle.setImageResource(R.drawable.baseline_stop_black_48);

            }

        });

        // A new TimerTask is built on each start because java.util.Timer refuses to schedule a
        // task that was already scheduled or cancelled.
        lists.timerTask = new TimerTask() {

            @Override
            public void run() {
                // Advance the lowest counter, then roll the counters over at 60
                lists.seconds++;
                if (lists.seconds == 60) {
                    lists.seconds = 0;
                    lists.minutes++;

                }
                // Checked after the seconds step so one tick can cascade: 00:59:59 becomes
                // 01:00:00.
                if (lists.minutes == 60) {
                    lists.minutes = 0;
                    lists.hours++;

                }

                lists.secondsText = (lists.seconds < 10) ? "0" + lists.seconds : String
                        .valueOf(lists.seconds);
                lists.minutesText = (lists.minutes < 10) ? "0" + lists.minutes : String
                        .valueOf(lists.minutes);
                // Hours of 100 or more print with all their digits, since the padding only adds a
                // leading zero below 10.
                lists.hoursText = (lists.hours < 10) ? "0" + lists.hours : String
                        .valueOf(lists.hours);
                final StringBuilder builder = new StringBuilder();
                builder.append(lists.hoursText).append(":")
                        .append(lists.minutesText).append(":")
                        .append(lists.secondsText);

                lists.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        timeView.setText(builder.toString());
                        circle.setCircleBackgroundColor(lists.resources
                                .getColor(R.color.Genesis));

                    }

                });

            }

        };

        try {
            timer.schedule(lists.timerTask, 0, 1000);

        } catch (IllegalStateException ex) {
            ex.printStackTrace();

        }

    }

}
