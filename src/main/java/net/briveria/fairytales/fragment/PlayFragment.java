/*
 * Runs the playback screen: it shows the current track, keeps the seek bar and play button in step
 * with AudioPlayer events, and sends the user's taps back to AudioPlayer. onActivityCreated
 * registers this fragment with AudioPlayer and QuitTimer, and onDestroyView removes it, so
 * callbacks only arrive while views exist. Two bottom popups, the play list and the quick timer,
 * share the popupWindow and popOneAdapter fields. The play mode is read from and saved to
 * Preferences. The timer choice lives in quickTimerIndex and quitAfterThisSong, which startTimer
 * and onPlayComplete both use.
 */
package net.briveria.fairytales.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;

import net.briveria.fairytales.R;
import net.briveria.fairytales.activity.HomeActivity;
import net.briveria.fairytales.adapter.OneAdapter;
import net.briveria.fairytales.adapter.OneListener;
import net.briveria.fairytales.adapter.OneViewHolder;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.enums.PlayModeEnum;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.service.OnPlayerEventListener;
import net.briveria.fairytales.service.QuitTimer;
import net.briveria.fairytales.storage.preference.Preferences;
import net.briveria.fairytales.utils.ScreenUtils;
import net.briveria.fairytales.utils.SystemUtils;
import net.briveria.fairytales.utils.TextUtil;
import net.briveria.fairytales.utils.ToastUtils;
import net.briveria.fairytales.utils.binding.Bind;
import net.briveria.fairytales.widget.MySeekBar;

/**
 * 播放页面
 */
public class PlayFragment extends BaseFragment implements OnPlayerEventListener, View.OnClickListener, QuitTimer.OnTimerListener {

    @Bind(R.id.consl_root)
    private ConstraintLayout constraintLayout;

    @Bind(R.id.iv_back)
    private ImageView ivBack;

    @Bind(R.id.iv_prev)
    private ImageView ivPrev;

    @Bind(R.id.iv_play_pause)
    private ImageView ivPlay;

    @Bind(R.id.iv_next)
    private ImageView ivNext;

    @Bind(R.id.sb_progress)
    private MySeekBar sbProgress;

    /**
     * True while the user holds the seek bar thumb, so onPublish does not move it under the
     * finger; onStopTrackingTouch clears it before seeking.
     */
    private boolean isDraggingProgress;

    @Bind(R.id.tv_title)
    private TextView tvTitle;

    @Bind(R.id.iv_mode)
    private ImageView ivMode;

    @Bind(R.id.iv_song_list)
    private ImageView ivSongList;

    @Bind(R.id.iv_download)
    private ImageView ivDownload;

    @Bind(R.id.iv_timer)
    private ImageView ivTimer;

    /**
     * Reset to 0 on every track change, and advanced in onProgressChanged only after the bar moves
     * by 1000 or more.
     */
    private int mLastProgress;

    /**
     * Holds whichever popup was created last; both popups assign it, and their cancel buttons and
     * addBackground act on this field.
     */
    private PopupWindow popupWindow;

    /**
     * Shared by both popups like popupWindow; row click handlers refresh through this field, so it
     * must point at the adapter of the open popup.
     */
    private OneAdapter popOneAdapter;

    @Bind(R.id.tv_category)
    private TextView tvCategory;

    /**
     * Position in AudioPlayer's music list of the row marked as playing; it is -1 until
     * getPlayIndex runs, and a row tap sets it directly.
     */
    private int playIndex = -1;

    /**
     * Row selected in the quick timer list; it indexes both timer_text and timer_int, and 0
     * selects the plain timer icon.
     */
    private int quickTimerIndex=0;

    /**
     * Set by startTimer for the after-this-song value; onPlayComplete reads it and clears it.
     */
    private boolean quitAfterThisSong=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSystemBar();
        initPlayMode();
        // Registered here and removed in onDestroyView, so a recreated view gets one registration
        // and no callback reaches views that are gone.
        AudioPlayer.get().addOnPlayEventListener(this);
        // The timer gets this fragment as its listener; onDestroyView sets it back to null.
        QuitTimer.get().setOnTimerListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and the timer outlive this view; onActivityCreated joins them again.
        AudioPlayer.get().removeOnPlayEventListener(this);
        QuitTimer.get().setOnTimerListener(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On being shown again, the screen is redrawn from the player's current music; a null
        // track leaves the old text in place, because onChangeImpl returns early.
        if (!hidden) {
            onChangeImpl(AudioPlayer.get().getPlayMusic());
        }
    }

    /**
     * 显示快速定时窗口
     */
    private void showQuickTimePop() {
        View vPopupWindow = View.inflate(getActivity(), R.layout.pop_timer_layout, null);
        // Passing true makes the popup focusable, so it takes key input such as Back while open.
        popupWindow = new PopupWindow(vPopupWindow, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        RecyclerView recyclerViewPop = vPopupWindow.findViewById(R.id.recycler_pop_container);
        popOneAdapter = new OneAdapter(new OneListener() {
            @Override
            public boolean isMyItemViewType(int position, Object item) {
                return true;
            }

            @Override
            public OneViewHolder getMyViewHolder(ViewGroup parent) {
                return new OneViewHolder<String>(parent, R.layout.pop_quick_timer_list_item) {
                    @Override
                    protected void bindViewCasted(final int position, String name) {
                        TextView tv = itemView.findViewById(R.id.tv_title_name);
                        ImageView ivSelected = itemView.findViewById(R.id.iv_selected);
                        // Only the row equal to quickTimerIndex is activated and shows the check
                        // mark; every other row is reset, since views are recycled.
                        if (position == quickTimerIndex) {
                            tv.setActivated(true);
                            ivSelected.setVisibility(View.VISIBLE);
                        } else {
                            ivSelected.setVisibility(View.GONE);
                            tv.setActivated(false);
                        }
                        tv.setText(name);
                        tv.setOnClickListener(v -> {
                            // The row position indexes timer_int just as it indexes timer_text, so
                            // both arrays must have the same length and order.
                            int[] timers = getActivity().getResources().getIntArray(R.array.timer_int);
                            startTimer(timers[position]);
                            // The timer starts first; then the index is stored, the list is
                            // redrawn so the check mark moves, and the icon follows the new
                            // choice.
                            quickTimerIndex = position;
                            popOneAdapter.notifyDataSetChanged();
                            refreshTimerIcon(position);

                        });
                    }
                };
            }
        });
        recyclerViewPop.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewPop.setAdapter(popOneAdapter);

        TextView tvCancel = vPopupWindow.findViewById(R.id.tv_play_pop_cancel);
        tvCancel.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Cancel leaves the selection as it is and only reapplies the icon for the current
                // quickTimerIndex.
                refreshTimerIcon(quickTimerIndex);
            }
        });
        popupWindow.setWidth(ScreenUtils.getScreenWidth());
        // The height is fixed at eight item heights, whatever the number of timer entries.
        popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.play_pop_window_item_height) * 8);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        addBackground();
        popupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
        // Data is set after the popup is shown; notifyDataSetChanged then binds the rows.
        popOneAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.timer_text)));
        popOneAdapter.notifyDataSetChanged();
    }

    /**
     * 定时时候切换定时图标
     *
     * @param position 当前位置
     */
    private void refreshTimerIcon(int position) {
        // Row 0 gives the plain icon and any other row gives the active one; for example, choosing
        // row 3 and then cancelling keeps the active icon.
        if (position == 0) {
            ivTimer.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_timer));
        } else {
            ivTimer.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_timer_ed));
        }
    }

    /**
     * 显示播放列表窗口
     */
    private void showPlayListPop() {
        View vPopupWindow = View.inflate(getActivity(), R.layout.pop_layout, null);
        popupWindow = new PopupWindow(vPopupWindow, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        RecyclerView recyclerViewPop = vPopupWindow.findViewById(R.id.recycler_pop_container);
        popOneAdapter = new OneAdapter(new OneListener() {
            @Override
            public boolean isMyItemViewType(int position, Object item) {
                return true;
            }

            @Override
            public OneViewHolder getMyViewHolder(ViewGroup parent) {
                return new OneViewHolder<Music>(parent, R.layout.pop_play_list_item) {
                    @Override
                    protected void bindViewCasted(final int position, Music music) {
                        TextView tvTitleNumber = itemView.findViewById(R.id.tv_title_number);
                        ImageView ivPlaying = itemView.findViewById(R.id.iv_playing);
                        // The playing row shows the playing indicator instead of its number; other
                        // rows show a 1-based number, so position 4 shows parseNumber(5).
                        if (position == playIndex) {
                            ivPlaying.setVisibility(View.VISIBLE);
                            tvTitleNumber.setVisibility(View.GONE);
                        } else {
                            ivPlaying.setVisibility(View.GONE);
                            tvTitleNumber.setVisibility(View.VISIBLE);
                            tvTitleNumber.setText(TextUtil.parseNumber(position + 1));
                        }

                        TextView tvTitleName = itemView.findViewById(R.id.tv_title_name);
                        ImageView ivDonwload = itemView.findViewById(R.id.iv_download);
                        tvTitleName.setText(music.getName());
                        itemView.setOnClickListener(v -> {
                            // playIndex is set at once, before the player reports the change, so
                            // the redraw right after marks the tapped row.
                            playIndex = position;
                            AudioPlayer.get().addAndPlay(music);
                            popOneAdapter.notifyDataSetChanged();
                        });
                        // The row icon depends only on Music.Type.LOCAL, while the main screen
                        // uses isLocalMusic.
                        if (music.getType() == Music.Type.LOCAL) {
                            ivDonwload.setImageDrawable(getResources().getDrawable(R.mipmap.ic_downloaded));
                        } else {
                            ivDonwload.setImageDrawable(getResources().getDrawable(R.mipmap.ic_download));
                        }
                    }
                };
            }
        });
        recyclerViewPop.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewPop.setAdapter(popOneAdapter);
        TextView tvPopMode = vPopupWindow.findViewById(R.id.tv_pop_mode_name);
        ImageView ivPopMode = vPopupWindow.findViewById(R.id.iv_pop_mode);
        TextView tvCancel = vPopupWindow.findViewById(R.id.tv_play_pop_cancel);
        tvCancel.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        // The stored mode int sets both the icon level and, through PlayModeEnum.valueOf, the
        // label.
        int mode = Preferences.getPlayMode();
        ivPopMode.setImageLevel(mode);
        tvPopMode.setText(getModeText(PlayModeEnum.valueOf(mode)));
        popupWindow.setWidth(ScreenUtils.getScreenWidth());

        // The height is two title heights plus one container height.
        popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.play_pop_window_title_height) * 2 + getResources().getDimensionPixelOffset(R.dimen.play_pop_window_container_height));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        addBackground();
        popupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
        // The index is read before setData so the first bind marks the right row, and the list
        // then scrolls to that row.
        getPlayIndex();
        popOneAdapter.setData(AudioPlayer.get().getMusicList());
        popOneAdapter.notifyDataSetChanged();
        recyclerViewPop.smoothScrollToPosition(playIndex);
    }

    /**
     * 获取当前正在播放的音频position
     */
    private void getPlayIndex() {
        playIndex = AudioPlayer.get().getPlayPosition();
    }

    /**
     * 为popWindow 添加背景色
     */
    private void addBackground() {
        // Dims the whole activity window to half opacity; the dismiss listener restores full
        // opacity. It replaces any dismiss listener, so it must run after popupWindow has been
        // assigned, as both callers do.
        final Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        popupWindow.setOnDismissListener(() -> {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 1.0f;
            window.setAttributes(layoutParams);

        });
    }

    @Override
    protected void setListener() {
        // The ivDownload listener set here is replaced by the one onChangeImpl sets each time the
        // track changes.
        ivBack.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivPrev.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {
                // For example, with mLastProgress at 0, progress 999 leaves it unchanged and 1000
                // updates it.
                if (Math.abs(progress - mLastProgress) >= 1000) {
                    mLastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(MySeekBar seekBar) {
                isDraggingProgress = true;
            }

            @Override
            public void onStopTrackingTouch(MySeekBar seekBar) {
                isDraggingProgress = false;
                // Seeking is done only while a track is playing or paused; otherwise the bar snaps
                // back to 0.
                if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
                    AudioPlayer.get().seekTo(seekBar.getProgress());
                } else {
                    seekBar.setProgress(0);
                }
            }
        });
        ivMode.setOnClickListener(this);
        ivSongList.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivTimer.setOnClickListener(this);
    }

    private void initSystemBar() {
        // From KitKat up, the root gets top padding equal to the status bar height, so the content
        // starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int top = ScreenUtils.getStatusBarHeight();
            constraintLayout.setPadding(0, top, 0, 0);
        }
    }

    /**
     * 初始化播放模式
     */
    private void initPlayMode() {
        int mode = Preferences.getPlayMode();
        // The stored mode value is used directly as the image level; switchPlayMode calls this
        // after saving so the icon follows.
        ivMode.setImageLevel(mode);
    }

    private void onChangeImpl(Music music) {
        if (music == null) {
            return;
        }
        tvTitle.setText(music.getName());
        tvCategory.setText(music.getCategory());
        // The position comes from the player; the buffer bar is reset and the maximum is the
        // duration times 1000, the same scale that onPublish and seekTo use.
        sbProgress.setProgress((int) AudioPlayer.get().getAudioPosition());
        sbProgress.setSecondaryProgress(0);
        sbProgress.setMax((int) music.getDuration() * 1000);
        mLastProgress = 0;
        // Preparing also counts as playing here, so the button shows its selected state as soon as
        // a track starts loading; onPlayerStart and onPlayerPause change it later.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            ivPlay.setSelected(true);
        } else {
            ivPlay.setSelected(false);
        }
        setDownloadIv(music);
        // The listener is rebuilt for every track and captures that music object. Its casted call
        // requires the host to be HomeActivity, and a download is asked for only when the player's
        // current music is not local.
        ivDownload.setOnClickListener(v -> {
            setDownloadIv(AudioPlayer.get().getPlayMusic());
            if (!AudioPlayer.get().getPlayMusic().isLocalMusic())
                ((HomeActivity) getActivity()).download(music);
        });
    }

    /**
     * 根据当前音频类型，切换下载图标
     *
     * @param music 当前音频
     */
    private void setDownloadIv(Music music) {
        // isLocalMusic alone chooses between the downloaded and download icons.
        if (music.isLocalMusic()) {
            ivDownload.setImageDrawable(getResources().getDrawable(R.mipmap.ic_downloaded));
        } else {
            ivDownload.setImageDrawable(getResources().getDrawable(R.mipmap.ic_download));
        }
    }

    private String formatTime(long time) {
        return SystemUtils.formatTime("mm:ss", time);
    }

    @Override
    public void onChange(Music music) {
        onChangeImpl(music);
    }

    @Override
    public void onPlayComplete() {
        // The flag is cleared before quit, so one after-this-song choice stops playback only once.
        if (quitAfterThisSong){
            quitAfterThisSong=false;
            QuitTimer.get().quit();

        }
    }

    @Override
    public void onPlayerStart() {
        ivPlay.setSelected(true);
    }

    @Override
    public void onPlayerPause() {
        ivPlay.setSelected(false);
    }

    @Override
    public void onPublish(int progress) {
        // Progress from the player is ignored while the user drags, so the thumb stays where the
        // finger is.
        if (!isDraggingProgress) {
            sbProgress.setProgress(progress);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The buffer percent is scaled to the bar maximum; for example, a maximum of 180000 at 50
        // percent gives 90000.
        sbProgress.setSecondaryProgress(sbProgress.getMax() * percent / 100);
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id; ids with no case, such as iv_download, do nothing here.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_mode:
                switchPlayMode();
                break;
            case R.id.iv_next:
                next();
                break;
            case R.id.iv_play_pause:
                play();
                break;
            case R.id.iv_prev:
                prev();
                break;
            case R.id.iv_song_list:
                showPlayListPop();
                break;
            case R.id.iv_timer:
                showQuickTimePop();
                break;
            default:
                break;
        }
    }

    /**
     * 下一曲
     */
    private void next() {
        AudioPlayer.get().next();
    }

    /**
     * 上一曲
     */
    private void prev() {
        AudioPlayer.get().prev();
    }

    /**
     * 播放或暂停
     */
    private void play() {
        AudioPlayer.get().playPause();
    }

    /**
     * 切换播放模式
     */
    private void switchPlayMode() {

        PlayModeEnum mode = PlayModeEnum.valueOf(Preferences.getPlayMode());
        // The mode moves from LOOP to LIST to SINGLE and back to LOOP; any other value stays
        // unchanged but is still shown and saved.
        switch (mode) {
            case LOOP:
                mode = PlayModeEnum.LIST;
                break;
            case LIST:
                mode = PlayModeEnum.SINGLE;
                break;
            case SINGLE:
                mode = PlayModeEnum.LOOP;
                break;
            default:
                break;
        }
        ToastUtils.show(getModeText(mode));
        Preferences.savePlayMode(mode.value());
        initPlayMode();
    }

    /**
     * 根据枚举模式解析对应字符串
     */
    private String getModeText(PlayModeEnum mode) {
        // A mode with no matching case returns the empty string.
        String text = "";
        switch (mode) {
            case LOOP:
                text = getResources().getString(R.string.mode_loop);
                break;
            case LIST:
                text = getResources().getString(R.string.mode_list);
                break;
            case SINGLE:
                text = getResources().getString(R.string.mode_one);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * 开启定时任务
     *
     * @param minute 过时间“分”;设为0则取消
     */
    private void startTimer(int minute) {
        // 10086 表示播放完当前歌曲后停止
        if (minute == 10086) {
            ToastUtils.show(R.string.timer_after_this_song_end);
            // Any running countdown is cancelled with 0; the stop then comes from onPlayComplete
            // through quitAfterThisSong.
            QuitTimer.get().start(0);
            quitAfterThisSong = true;
        } else {
            // Choosing a real duration drops any earlier after-this-song choice. For example,
            // minute 30 starts a 1,800,000 ms countdown, and 0 sends 0 and shows the cancel toast.
            quitAfterThisSong = false;
            QuitTimer.get().start(minute * 60 * 1000);
            if (minute > 0) {
                ToastUtils.show(getString(R.string.timer_set, String.valueOf(minute)));
            } else {
                ToastUtils.show(R.string.timer_cancel);
            }
        }
    }

    @Override
    public void onTimer(long remain) {
        // Only logs the time left: remain 0 logs the plain menu label, and any other value is
        // formatted as mm:ss after it.
        Log.d(TAG, "onTimer: " + (remain == 0 ? getString(R.string.menu_timer) : SystemUtils.formatTime(getString(R.string.menu_timer) + "(mm:ss)", remain)));
    }

    private void onBackPressed() {
        // Back is passed to the host activity, so this button behaves like the system Back key.
        getActivity().onBackPressed();
    }
}
