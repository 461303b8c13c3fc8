/*
 * Compound view that shows an audio player UI, inflated from activity_play, and drives an
 * AudioPlayerControl from its buttons and seek bar. setPath must be called first: it creates the
 * control and mHandler, which start, pause, stop, onClick and seeking all use. Display updates go
 * through mHandler messages to handleMessage: SHOW_LENGTH is sent once from setPath, and
 * SHOW_PROGRESS re-sends itself every 500 ms while playing until pause or onEnd removes it. The
 * control reports back through the VlcListener callbacks, where onEnd resets the UI and onError
 * shows a toast. createDataList builds a list of the current user's downloaded audio files from
 * LitePal.
 */
package com.obrera.BbrDropbox.MediaPlayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.utils.MapTable;
import com.longrise.vlc.player.control.AudioPlayerControl;
import com.longrise.vlc.player.listener.VlcListener;
import com.longrise.vlc.player.util.VlcUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * description：音频播放器显示控件
 */
public class VLCAudioPlayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
        , VlcListener.OnChangeListener, Handler.Callback {

    /**
     * The message codes mHandler sends to handleMessage.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_LENGTH = 1;
    private static final int PLAYCONTROL_ERROR = 3;

    //播放显示界面UI
    private ImageView mPlayBtn;
    private SeekBar mSeekBar;

    private AudioPlayerControl mAudioPlayerControl;

    /**
     * Mirrors the play button icon: true while the pause icon shows; it changes only through
     * setPlayOrPause.
     */
    private boolean mPlayState = false;
    /**
     * Created in setPath; start, pause, stop and the click handlers use it, so they require
     * setPath to have been called.
     */
    private Handler mHandler;
    private Context mContext;

    private TextView mStartTime;
    private TextView mEndTime;

    protected List<MainUserModel> mDataList;

    private ImageView lastPlayerBtn, nextPlayerBtn;

    private int AudioNamePathIndex;

    //顶部标题
    private TextView Toptitle;

    /**
     * Public so the hosting activity can attach its own back-arrow listener.
     */
    public ImageView iv_backImg;

    public VLCAudioPlayerView(Context context) {
        super(context);
        init(context);
    }

    public VLCAudioPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VLCAudioPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initView();
        regEvent();
        // Starts with the play icon and mPlayState false, before any player exists.
        setPlayOrPause(false);
    }

    /**
     * 设置路径
     */
    public void setPath(String path, Context context, String title) {
        // Each call builds a new control for the given path; the view becomes its change listener
        // so onEnd and onError reach this class.
        mAudioPlayerControl = new AudioPlayerControl(path, context);
        mAudioPlayerControl.setOnChangeListener(this);
        // Handler(Callback) binds to the calling thread's looper, so setPath must run on the UI
        // thread for handleMessage to touch views.
        mHandler = new Handler(this);
        // One SHOW_LENGTH message fills the time labels once; see getAudioLength.
        mHandler.sendEmptyMessage(SHOW_LENGTH);
        if (Toptitle != null) {
            Toptitle.setText(title);
        }
    }

    private void regEvent() {
        mPlayBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }


    private void initView() {
        // Inflated with a null root, so the layout's own root layout params are dropped and
        // explicit ones are passed to addView below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_play, null);
        mPlayBtn = view.findViewById(R.id.btn_player);
        mStartTime = view.findViewById(R.id.tv_current_time);
        iv_backImg = view.findViewById(R.id.iv_back);
        mSeekBar = view.findViewById(R.id.seek);

        mEndTime = view.findViewById(R.id.tv_duration_time);
        Toptitle = view.findViewById(R.id.tv_song);

        lastPlayerBtn = view.findViewById(R.id.btn_last);
        nextPlayerBtn = view.findViewById(R.id.next);

        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPlayBtn.setOnClickListener(this);
        lastPlayerBtn.setOnClickListener(this);
        nextPlayerBtn.setOnClickListener(this);

    }



    protected List<MainUserModel> createDataList() {
        List<MainUserModel> dataList = new ArrayList<>();

        // Completed downloads of the current user, newest reLocalDt first; an empty result gives
        // an empty list.
        List<DownDataInfo> listInfos = LitePal.where("isComplete=1 and  UserId=? ", App.getCurrentUserId()).order("reLocalDt desc").find(DownDataInfo.class);
        if (listInfos.size() > 0) {
            for (DownDataInfo downDataInfo : listInfos) {
                MainUserModel item = new MainUserModel();
                String fileName = downDataInfo.getFileName();
                int dotIndex = fileName.lastIndexOf(".");
                // 没有扩展名的文件不当作音频
                if (dotIndex >= 0 && MapTable.enableToAudio(fileName.substring(dotIndex).toLowerCase())) {
                    item.setName(downDataInfo.getFileName());
                    item.setUrl(downDataInfo.getLocalPath());
                    dataList.add(item);
                }
            }
        }

        return dataList;
    }

    /**
     * 播放状态
     */
    public boolean getPlayState() {
        return mPlayState;
    }

    /**
     * 停止播放
     */
    public void stop() {
        onEnd();
    }

    /**
     * 开始播放
     */
    public void start() {
        if (mAudioPlayerControl != null) {
            mAudioPlayerControl.play();
            setPlayOrPause(true);
            // Starts the self-repeating SHOW_PROGRESS loop in handleMessage.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * 释放播放器
     */
    public void destroy() {
        if (mAudioPlayerControl != null) {
            mAudioPlayerControl.release();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (mAudioPlayerControl != null) {
            mAudioPlayerControl.pause();
            setPlayOrPause(false);
            // removeMessages drops every pending SHOW_PROGRESS, which ends the 500 ms refresh
            // loop.
            mHandler.removeMessages(SHOW_PROGRESS);
        }
    }

    /**
     * @param CurrentTimeText 当前播放的时间
     */
    private void setAudioCurrentTime(String CurrentTimeText) {
        mStartTime.setText(CurrentTimeText);
    }

    /**
     * @param DurationTimeText 总片长时间
     */
    private void setAudioDuration(String DurationTimeText) {
        mEndTime.setText(DurationTimeText);
    }


    private void setMax(int max) {
        mSeekBar.setMax(max);
    }

    private void setProcess(int progress) {
        mSeekBar.setProgress(progress);
    }

    private void setPlayOrPause(boolean flag) {
        if (mPlayBtn != null) {
            Resources resources = mContext.getResources();
            // true shows the pause icon because the player is running; false shows the play icon.
            mPlayBtn.setImageBitmap(BitmapFactory.decodeResource(resources,
                    flag ? R.mipmap.module_play_ic_play_pause : R.mipmap.module_play_ic_play_play));
            mPlayState = flag;
        }
    }

    private void setSeekAble(boolean seekable) {
    }

    @Override
    public void onClick(View v) {
        //播放和暂停按钮
        if (v.getId() == R.id.btn_player) {
            // The state is flipped first, so the branch below acts on the new state: true means
            // the user just asked to play.
            setPlayOrPause(!mPlayState);
            if (mPlayState) {
                mAudioPlayerControl.play();
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            } else {
                mAudioPlayerControl.pause();
                mHandler.removeMessages(SHOW_PROGRESS);
            }
        }

        //上一首
        if (v.getId() == R.id.btn_last) {
            mAudioPlayerControl.restart();
        }

        //下一首
        if (v.getId() == R.id.next) {
            mAudioPlayerControl.restart();
        }

    }



    private int playWhitchMuscic(String url) {
        int index = 0;
        for (MainUserModel item : mDataList) {
            index++;
            if (item.getUrl() == url) break;
        }
        return index;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // fromUser filters out the setProgress calls made by the refresh loop, which would
            // otherwise seek back to the position just read. Progress is in the units of
            // getLength, since the bar's max is set from it.
            mAudioPlayerControl.seekTo(progress);
            setOverlayProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBufferChanged(int buffer) {

    }

    @Override
    public void onError() {
        Toast.makeText(mContext, "音频播放出错", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void onCurrentTimeUpdate(int time) {

    }

    @Override
    public void onEnd() {
        // Also the body of stop(): the control is paused then stopped, and the UI returns to the
        // play icon, an empty bar and 00:00 with the refresh loop cancelled.
        mAudioPlayerControl.pause();
        mAudioPlayerControl.stop();
        setPlayOrPause(false);
        setProcess(0);
        setAudioCurrentTime("00:00");
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS:
                setOverlayProgress();
                // While playing, the display refreshes every 500 ms until SHOW_PROGRESS is removed.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
                break;
            case SHOW_LENGTH:
                getAudioLength();
                break;
            case PLAYCONTROL_ERROR:
                final String errorMsg = (String) msg.obj;
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false lets Handler.handleMessage run as well after this callback.
        return false;
    }

    private void setOverlayProgress() {
        if (mAudioPlayerControl == null) {
            return;
        }
        long time = mAudioPlayerControl.getCurrentPosition();
        long length = mAudioPlayerControl.getLength();
        // The bar's max follows the length on every refresh; the int casts hold values up to
        // 2,147,483,647, about 596 hours in milliseconds.
        setMax((int) length);
        setProcess((int) time);
        // Negative values leave the time labels as they were, while the bar is still set.
        if (time >= 0) {
            setAudioCurrentTime(VlcUtils.millisToString(time, false));
        }
        if (length >= 0) {
            setAudioDuration(VlcUtils.millisToString(length, false));
        }
    }

    private void getAudioLength() {
        long length = mAudioPlayerControl.getLength();
        long time = mAudioPlayerControl.getCurrentPosition();
        if (time >= 0) {
            setAudioCurrentTime(VlcUtils.millisToString(time, false));
        }
        if (length >= 0) {
            setAudioDuration(VlcUtils.millisToString(length, false));
            // When a length is known the control is stopped right after reading it, so audio plays
            // only once start calls play.
            mAudioPlayerControl.stop();
        }
    }

}
