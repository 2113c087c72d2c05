/*
 * A fragment that inflates a timer layout and holds a ten-second limit. onActivityCreated builds a
 * CountDownTimer from that limit, and its ticks write the remaining whole seconds to countText.
 * Both onAttach variants reset the stopped flag.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.parser.AppUtils;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class G3CountDownTimer extends Fragment {

    public TimerListener listener;
    public View rootView;
    public TextView countText;
    public boolean stopped;

    public int getRemainingSeconds() {
        return (int) timeLimitMillis / 1000;
    }

    public int remainingSeconds;

    public long timeLimitMillis;

    public final void markUnfinished() {
        stopped = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the timer is created here but never started
        new CountDownTimer(timeLimitMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Adds 1 so a tick slightly under a whole second still shows the higher value:
                // with 9,400 ms left it shows 10. The remainingSeconds field then gets the limit
                // minus the shown value, for example 10 - 10 = 0.
                int remainingSeconds = (int) (millisUntilFinished / 1000) + 1;
                countText.setText("" + remainingSeconds);
                G3CountDownTimer.this.remainingSeconds = (int) (timeLimitMillis / 1000) - remainingSeconds;
            }

            @Override
            public void onFinish() {
                countText.setText("0");
                // getRemainingSeconds gives the whole limit in seconds, which is 10 for the limit
                // set in onCreateView.
                remainingSeconds = getRemainingSeconds();
                if (!stopped) {
                    // TimerListener declares no callback to notify
                    throw new NullPointerException();
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pre-Marshmallow platforms call only this overload, so the reset happens here there. On
        // newer platforms onAttach(Context) does it.
        if (AppUtils.isPreMarshmallow()) {
            markUnfinished();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        markUnfinished();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cp_sc__g3_timer, container, false);

        countText = (TextView) rootView.findViewById(R.id.timerCount);
        TextView unitText = (TextView)rootView.findViewById(R.id.timerUnit);
        ImageView graphicImage = (ImageView) rootView.findViewById(R.id.timerImage);

        // Set here so it is in place before onActivityCreated builds the timer with it as the
        // duration.
        timeLimitMillis = 10 * 1000;

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public interface TimerListener {
    }
}
