/*
 * Shows a dialog that counts down five seconds and then tells its listener the ad should play,
 * unless the user backs out first. newInstance packs the reward amount and type into the
 * arguments, and onCreateDialog reads them back to set the title. The timer starts as the dialog
 * is built. When it finishes, it dismisses the dialog and calls onShowAd, while cancelling through
 * the button or the back key calls onCancelAd. onDestroy stops the timer.
 */
package com.obrera.BbrDropbox.testAd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obrera.BbrDropbox.R;

public class AdDialogFragment extends DialogFragment {
    public static final String REWARD_AMOUNT = "rewardAmount";
    public static final String REWARD_TYPE = "rewardType";
    /**
     * Countdown length in seconds; createTimer multiplies it by 1000 for the timer.
     */
    private static final long COUNTER_TIME = 5;
    private static final String TAG = "AdDialogFragment";
    private CountDownTimer countDownTimer;
    private long timeRemaining;

    private AdDialogInteractionListener listener;

    /**
     * The arguments go in a Bundle so they survive the system re-creating the fragment.
     */
    public static AdDialogFragment newInstance(int rewardAmount, String rewardType) {
        AdDialogFragment fragment = new AdDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REWARD_AMOUNT, rewardAmount);
        bundle.putString(REWARD_TYPE, rewardType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set this before the countdown ends; with no listener, the finish and cancel events are
     * dropped.
     */
    public void setAdDialogInteractionListener(AdDialogInteractionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View inflate = requireActivity().getLayoutInflater().inflate(R.layout.dialog_ad, null);
        builder.setView(inflate);

        String rewardType = null;
        int rewardAmount = -1;
        Bundle arguments = getArguments();
        if (arguments != null) {
            rewardAmount = arguments.getInt(REWARD_AMOUNT);
            rewardType = arguments.getString(REWARD_TYPE);
        }
        // The title shows only for a positive amount and a non-null type. For example, with no
        // arguments the amount stays -1 and the dialog has no title.
        if (rewardAmount > 0 && rewardType != null) {
            builder.setTitle(getString(R.string.more_coins_text, rewardAmount, rewardType));
        }

        // Cancelling rather than dismissing goes through onCancel, so the listener hears
        // onCancelAd.
        builder.setNegativeButton(getString(R.string.negative_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //关闭当前dialog
                getDialog().cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        createTimer(COUNTER_TIME, inflate);
        return alertDialog;
    }

    //创建一个定时显示剩余时间的计时器
    private void createTimer(long time, View view) {
        final TextView textView = view.findViewById(R.id.timer);
        // Ticks every 50 ms so the label changes promptly at each second boundary.
        countDownTimer = new CountDownTimer(time * 1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label counts 5 down to 1 rather than 4 down to 0. For example,
                // millisUntilFinished=4950 gives 4+1=5 and 950 gives 0+1=1.
                timeRemaining = millisUntilFinished / 1000 + 1;
                textView.setText(String.format(getString(R.string.video_starting_in_text), timeRemaining));

            }

            @Override
            public void onFinish() {
                // dismiss does not trigger onCancel, so only onShowAd reaches the listener on this
                // path.
                getDialog().dismiss();
                if (listener != null) {
                    Log.d(TAG, "onFinish: Calling onShowAd().");
                    listener.onShowAd();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            Log.d(TAG, "onCancel: Calling onCancelAd().");
            listener.onCancelAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: Cancelling the timer.");
        // Stops the timer so onFinish cannot run and call the listener after the fragment is gone.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    //回调接口
    public interface AdDialogInteractionListener {
        void onShowAd();

        void onCancelAd();
    }
}
