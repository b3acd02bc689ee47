/*
 * Runs the main screen, switching between two tab fragments inside a container, with a title image
 * and highlighted tab that match the shown tab. A more-titles fragment and a now-playing fragment
 * are laid over the whole window and shown or hidden on demand. The flags isMoreShow and
 * isPlayFragmentShow record which overlay is visible, and the back key uses them to close overlays
 * in order. A listener on the shared AudioPlayer keeps the play button's selected state in step
 * with playback and is removed in onDestroy. The public download, play and showMoreFragment
 * methods run downloads, network-checked playback and the album overlay.
 */
package net.briveria.fairytales.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import net.briveria.fairytales.R;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.entity.TabItem;
import net.briveria.fairytales.entity.TitleItem;
import net.briveria.fairytales.executor.DownloadMusic;
import net.briveria.fairytales.fragment.AiTingFragment;
import net.briveria.fairytales.fragment.DownLoadFragment;
import net.briveria.fairytales.fragment.MoreTitleFragment;
import net.briveria.fairytales.fragment.PlayFragment;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.service.OnPlayerEventListener;
import net.briveria.fairytales.storage.preference.Preferences;
import net.briveria.fairytales.tools.CommonCallBack;
import net.briveria.fairytales.tools.HttpConst;
import net.briveria.fairytales.utils.NetworkUtils;
import net.briveria.fairytales.utils.ToastUtils;

/**
 * Describe: 提供功能选择的界面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, HttpConst {
    public static final String TAG = HomeActivity.class.getSimpleName();

    //主界面的 icon
    private ImageButton ibAiting;
    private TextView tvAiting;
    private ImageButton ibMe;
    private TextView tvMe;
    private ImageButton ibPlay;
    private ImageView ivTitle;

    //fragment 对象
    private AiTingFragment aiTingFragment;
    private DownLoadFragment downLoadFragment;
    private MoreTitleFragment moreTitleFragment;
    private PlayFragment mPlayFragment;
    private boolean isMoreShow = false;
    private boolean isPlayFragmentShow = false;
    private OnPlayerEventListener playEventListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: initFragment adds the one set that the fields point at (a
        // restored DetailFragment would have lost its tab).
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        //初始化控件
        initView();
        //初始化监听器
        initListener();
        //初始化fragmrnt
        initFragment();
        //请求权限
        requestPermissions();
    }

    private void requestPermissions() {
        // RxPermissions asks for both storage permissions and emits one result per permission, so
        // the toasts below can appear twice.
        final RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        rxPermissions
                .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    // A granted permission needs no action; only the two denial cases show a
                    // toast.
                    if (permission.granted) {
                        // 用户已经同意该权限
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                        ToastUtils.show("用户不给权限");
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        ToastUtils.show("弹窗不显示");
                    }
                });
    }


    //初始化 fragment 对象
    private void initFragment() {
        aiTingFragment = new AiTingFragment();
        downLoadFragment = new DownLoadFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_home_container, aiTingFragment);
        ft.add(R.id.fl_home_container, downLoadFragment);
        // Hiding both and then showing aiTingFragment in the same transaction leaves only the
        // story tab visible, which matches the tab highlighted in initView.
        ft.hide(aiTingFragment);
        ft.hide(downLoadFragment);
        ft.show(aiTingFragment);
        moreTitleFragment = new MoreTitleFragment();
        mPlayFragment = new PlayFragment();
        // These overlays go into the window's content root rather than the tab container, so when
        // shown they cover the tab bar too; being added later, they draw above the tab fragments.
        ft.add(android.R.id.content, moreTitleFragment);
        ft.add(android.R.id.content, mPlayFragment);
        ft.hide(moreTitleFragment);
        ft.hide(mPlayFragment);
        // commit is asynchronous, so the fragments are attached on a later main-thread pass, not
        // when this method returns.
        ft.commit();
    }

    //初始化点击监听器和播放监听器
    private void initListener() {
        ibAiting.setOnClickListener(this);
        tvAiting.setOnClickListener(this);
        ibMe.setOnClickListener(this);
        tvMe.setOnClickListener(this);
        ibPlay.setOnClickListener(this);
        // The listener is kept in a field so that onDestroy can unregister this same instance.
        AudioPlayer.get().addOnPlayEventListener(playEventListener = new OnPlayerEventListener() {
            @Override
            public void onChange(Music music) {

            }

            @Override
            public void onPlayerStart() {
                // The play button is selected while audio plays and cleared on pause, so its
                // drawable can reflect the playback state.
                ibPlay.setSelected(true);
            }

            @Override
            public void onPlayerPause() {
                ibPlay.setSelected(false);
            }

            @Override
            public void onPublish(int progress) {

            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onPlayComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player outlives this activity.
        AudioPlayer.get().removeOnPlayEventListener(playEventListener);
    }

    //初始化 view 组件
    private void initView() {
        ibAiting = findViewById(R.id.iv_home_btn_aiting);
        tvAiting = findViewById(R.id.tv_home_btn_aiting);
        ibMe = findViewById(R.id.iv_home_btn_me);
        tvMe = findViewById(R.id.tv_home_btn_me);
        ibPlay = findViewById(R.id.ib_home_play);
        ivTitle = findViewById(R.id.iv_home_title);
        // Marks the story tab as current at start, to agree with the fragment that initFragment
        // shows.
        ibAiting.setSelected(true);
        tvAiting.setActivated(true);
    }

    //显示主页
    private void showAiting() {
        // Only the story tab's views are set here, so onClick calls resetImageButton first to
        // clear the other tab.
        ibAiting.setSelected(true);
        tvAiting.setActivated(true);
        ivTitle.setImageDrawable(getResources().getDrawable(R.mipmap.title_story));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(aiTingFragment);
        ft.hide(downLoadFragment);
        ft.commit();
    }

    //显示下载页
    private void showDownload() {
        ibMe.setSelected(true);
        tvMe.setActivated(true);
        ivTitle.setImageDrawable(getResources().getDrawable(R.mipmap.title_download));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(aiTingFragment);
        ft.show(downLoadFragment);
        ft.commit();
    }

    private void resetImageButton() {
        ibAiting.setSelected(false);
        tvAiting.setActivated(false);
        ibMe.setSelected(false);
        tvMe.setActivated(false);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_btn_aiting:
            case R.id.tv_home_btn_aiting:
                // The icon and its label share each case, so tapping either one switches to the
                // same tab.
                resetImageButton();
                showAiting();
                break;

            case R.id.iv_home_btn_me:
            case R.id.tv_home_btn_me:
                resetImageButton();
                showDownload();
                break;
            case R.id.ib_home_play:
                // The play button only opens the now-playing overlay; it does not toggle playback.
                showPlayingFragment();
                break;
        }
    }

    /* 下载歌曲 */
    public void download(Music onlineMusic) {
        new DownloadMusic(this, onlineMusic) {
            public void onPrepare() {
                // The progress indicator is shown before the download starts, and both outcomes
                // below dismiss it before their toast.
                showProgress();
            }

            public void onExecuteSuccess(Void aVoid) {
                cancelProgress();
                // The music name is filled into the now_download string.
                ToastUtils.show(getString(R.string.now_download, onlineMusic.getName()));
            }

            public void onExecuteFail(Exception e) {
                cancelProgress();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    //显示更多专辑的界面
    public void showMoreFragment(TabItem item, List<TitleItem> titleItemList) {
        // While the overlay is already visible, a second call is ignored, data included.
        if (!isMoreShow) {
            //初始化某个类别下所有的专辑界面
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(moreTitleFragment);
            ft.commit();
            isMoreShow = true;
            // setData runs after commit but before the queued transaction executes, so the
            // fragment gets its data before it is drawn as shown.
            moreTitleFragment.setData(item, titleItemList);
        }
    }

    //隐藏更多界面
    private void hideMoreFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(moreTitleFragment);
        ft.commit();
        // The flag is cleared so that the next showMoreFragment call can show the overlay again.
        isMoreShow = false;
    }

    //显示正在播放界面
    private void showPlayingFragment() {
        if (!isPlayFragmentShow) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Only an enter animation is set, so the overlay slides up when shown.
            ft.setCustomAnimations(R.anim.fragment_slide_up, 0);
            ft.show(mPlayFragment);
            ft.commit();
            isPlayFragmentShow = true;
        }
    }

    //隐藏正在播放界面
    private void hidePlayingFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only an exit animation is set, so the overlay slides down while it is hidden.
        ft.setCustomAnimations(0, R.anim.fragment_slide_down);
        ft.hide(mPlayFragment);
        ft.commit();
        isPlayFragmentShow = false;
    }

    //点击返回按钮
    @Override
    public void onBackPressed() {
        // Back first closes the more-titles overlay, then the now-playing overlay, one per press.
        if (moreTitleFragment != null && isMoreShow) {
            hideMoreFragment();
        } else if (mPlayFragment != null && isPlayFragmentShow) {
            hidePlayingFragment();
        } else {
            // With no overlay open, back sends the user to the launcher instead of finishing, so
            // this activity and the player stay alive.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    private void checkNetWork(final CommonCallBack callBack) {
        boolean isAllowMobilePlay = Preferences.enableMobileNetworkPlay();
        boolean isMobileNetwork = NetworkUtils.isActiveNetworkMobile(HomeActivity.this);
        //如果网络是移动网络 && 不允许移动网络播放
        if (isMobileNetwork && !isAllowMobilePlay) {
            //如果开启了移动网络
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.play_tips);
            builder.setPositiveButton(R.string.play_tips_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving true makes every later check skip the dialog and call back at once.
                    Preferences.saveMobileNetworkPlay(true);
                    callBack.onSuccess(null);
                }
            });
            // Cancel only closes the dialog, so the callback is never invoked and nothing plays.
            builder.setNegativeButton(R.string.cancel, null);
            final Dialog dialog = builder.create();
            // Touches outside the dialog do not dismiss it, so the user has to choose a button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // On Wi-Fi, or with mobile playback allowed, the callback runs synchronously within
            // this call.
            callBack.onSuccess(null);

        }
    }

    /*
     * 播放音乐
     */
    public void play(final Music music) {
        checkNetWork(new CommonCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The music is added to the player's list and played; this runs only once
                // checkNetWork has allowed it.
                AudioPlayer.get().addAndPlay(music);
                ToastUtils.show("已添加到播放列表");
            }

            @Override
            public void onError(Object o) {

            }
        });
    }
}
