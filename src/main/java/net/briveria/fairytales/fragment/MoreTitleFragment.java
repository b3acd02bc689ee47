/*
 * Shows the sub-categories of one tab as a numbered list, or the songs of one sub-category, loaded
 * page by page from the server. setData may arrive before or after the views are ready, and
 * showData runs once both the data and the adapter exist. One adapter holds both kinds of row and
 * picks a holder by the item's class, so the list switches from categories to songs just by
 * getting new data. showAllSongs resets the paging state and asks for the first page, and each
 * load-more asks for the next page with the cursor kept in pTime.
 */
package net.briveria.fairytales.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrano.httpmodule.listener.ResponseOnNextListener;
import com.lorrano.httpmodule.manager.HttpManager;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.briveria.fairytales.R;
import net.briveria.fairytales.activity.HomeActivity;
import net.briveria.fairytales.adapter.OneAdapter;
import net.briveria.fairytales.adapter.OneListener;
import net.briveria.fairytales.adapter.OneViewHolder;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.entity.MusicInfoList;
import net.briveria.fairytales.entity.TabItem;
import net.briveria.fairytales.entity.TitleItem;
import net.briveria.fairytales.fragment.songs.SongsApi;
import net.briveria.fairytales.fragment.songs.SongsRequest;
import net.briveria.fairytales.tools.HttpConst;
import net.briveria.fairytales.utils.TextUtil;
import net.briveria.fairytales.utils.binding.Bind;

/**
 * @描述: 更多归类页面
 */
public class MoreTitleFragment extends BaseFragment {
    /**
     * Kept from onCreateView so that setListener can find the back button in it.
     */
    private View rootView;
    /**
     * Set in onActivityCreated once the adapter exists, and tells setData whether it may show the
     * data at once.
     */
    private boolean viewInflaterFinish = false;
    @Bind(R.id.tv_title)
    private TextView tvMoreTitle;
    @Bind(R.id.recycler_more)
    private PullLoadMoreRecyclerView recyclerViewMoreSongs;
    private List<TitleItem> titleItemList;
    /**
     * The sub-category whose songs are shown, which load-more needs because its callback gets no
     * argument.
     */
    private TitleItem showingTitleItem;
    private TabItem tabItem;
    private OneAdapter moreOneAdapter;
    /**
     * An empty string asks for the first page. requestMoreSongs sends the value, and onNext
     * replaces it after each non-empty page.
     */
    private String pTime = "";
    /**
     * Pages build up in this one list, which is handed back to the adapter after each page.
     */
    private List<Music> allMusic = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        rootView = inflater.inflate(R.layout.fragment_more_songs, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        viewInflaterFinish = true;
        // Data that setData stored before the views were ready is shown now.
        if (titleItemList != null) {
            showData();
        }
    }

    private void showData() {
        // Expects at least one item. With three items, the category list is shown and load-more is
        // turned off because categories are not paged; with one item, its songs load at once.
        if (titleItemList.size() > 1) {
            showMoreTitle(titleItemList);
            recyclerViewMoreSongs.setHasMore(false);
        } else {
            showAllSongs(titleItemList.get(0));
        }
    }

    @Override
    protected void setListener() {
        // The cast here and in the row clicks expects the host activity to be a HomeActivity.
        rootView.findViewById(R.id.iv_app_back).setOnClickListener(v -> handleBack());
    }

    /**
     * 处理返回键
     */
    private void handleBack() {
        ((HomeActivity) getActivity()).onBackPressed();
    }

    private void initAdapter() {
        /*适配器的初始化*/
        moreOneAdapter = new OneAdapter(new OneListener() {
            @Override
            public boolean isMyItemViewType(int position, Object item) {
                return item instanceof TitleItem;
            }

            @Override
            public OneViewHolder getMyViewHolder(ViewGroup parent) {
                return new OneViewHolder<TitleItem>(parent, R.layout.more_title_item) {
                    @Override
                    protected void bindViewCasted(int position, TitleItem titleItem) {
                        TextView tvTitleNumber = itemView.findViewById(R.id.tv_title_number);
                        TextView tvTitleName = itemView.findViewById(R.id.tv_title_name);
                        // Positions start at 0, so the first row is shown as number 1.
                        tvTitleNumber.setText(TextUtil.parseNumber(position + 1));
                        tvTitleName.setText(titleItem.getCateName());
                        // Tapping a category turns this same list into that category's songs.
                        itemView.setOnClickListener(v -> showAllSongs(titleItem));
                    }
                };
            }
        }, new OneListener() {
            @Override
            public boolean isMyItemViewType(int position, Object item) {
                return item instanceof Music;
            }

            @Override
            public OneViewHolder getMyViewHolder(ViewGroup parent) {
                return new OneViewHolder<Music>(parent, R.layout.fragment_detai_songinfo_item) {
                    @Override
                    protected void bindViewCasted(int position, Music music) {
                        TextView tvSongName = itemView.findViewById(R.id.tv_song_name);
                        TextView tvSongNumber = itemView.findViewById(R.id.tv_song_number);
                        TextView tvSongCategory = itemView.findViewById(R.id.tv_song_category);
                        TextView tvDownLoadTimes = itemView.findViewById(R.id.tv_download_time);
                        ImageView ivDownload = itemView.findViewById(R.id.iv_download);
                        tvSongName.setText(music.getName());
                        tvSongNumber.setText(TextUtil.parseNumber(position + 1));
                        // The category label comes from the tab, not the song, and is also stored
                        // on the song before it can be played or downloaded.
                        tvSongCategory.setText(tabItem.getName());
                        tvDownLoadTimes.setText(TextUtil.parseNumber(music.getPlayCount()));
                        music.setCategory(tabItem.getName());
                        itemView.setOnClickListener(v -> ((HomeActivity) getActivity()).play(music));
                        ivDownload.setOnClickListener(v -> ((HomeActivity) getActivity()).download(music));
                    }
                };
            }
        });
        recyclerViewMoreSongs.setLinearLayout();
        recyclerViewMoreSongs.setAdapter(moreOneAdapter);
        // Only loading at the end of the list is used, since onRefresh does nothing.
        recyclerViewMoreSongs.setPullRefreshEnable(false);
        recyclerViewMoreSongs.setHasMore(true);
        recyclerViewMoreSongs.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Asks for the next page of the category shown, using the cursor left in pTime
                // by the last response.
                requestMoreSongs(showingTitleItem);
            }
        });
    }

    /**
     * 设置数据
     *
     * @param tabItem       标题的item
     * @param needShowInfos 需要展示的数据
     */
    public void setData(TabItem tabItem, List<TitleItem> needShowInfos) {
        this.tabItem = tabItem;
        titleItemList = needShowInfos;
        // Before the views are ready the data is only stored, and onActivityCreated shows it.
        if (viewInflaterFinish) {
            showData();
        }
    }

    /**
     * 显示更多的子类
     *
     * @param needShowInfos 需要显示的子类
     */
    private void showMoreTitle(List<TitleItem> needShowInfos) {
        tvMoreTitle.setText(tabItem.getName());
        moreOneAdapter.setData(needShowInfos);
        moreOneAdapter.notifyDataSetChanged();

    }

    /**
     * 显示某一个子类的全部的歌曲
     *
     * @param titleItem 需要显示的子类
     */
    private void showAllSongs(TitleItem titleItem) {
        // Clearing the cursor and the list makes the next response count as a first page, and
        // songs from the last category are not kept.
        pTime = "";
        allMusic.clear();
        showingTitleItem = titleItem;
        // Turns paging back on, because showData turns it off while categories are shown.
        recyclerViewMoreSongs.setHasMore(true);
        tvMoreTitle.setText(titleItem.getCateName());
        requestMoreSongs(titleItem);

    }


    /**
     * 获取更多的歌曲
     *
     * @param titleItem 需要显示的子类
     */
    private void requestMoreSongs(final TitleItem titleItem) {
        SongsRequest songsRequest = new SongsRequest();
        // The request joins the tab's code with a fixed constant, and the sub-category's code goes
        // in catecode.
        songsRequest.a = tabItem.getCateCode() + HttpConst.CATEGORYDATA;
        songsRequest.c = HttpConst.SONG;
        songsRequest.catecode = titleItem.getCateCode();
        songsRequest.ptime = pTime;
        SongsApi songsApi = new SongsApi(((HomeActivity) getActivity()), 2, songsRequest);
        HttpManager.getInstance().getHttpResult(songsApi, new ResponseOnNextListener<MusicInfoList>() {
            @Override
            public void onNext(MusicInfoList result, int requestID) {
                // Called before the data is checked, so the loading indicator stops even when a
                // page comes back empty.
                recyclerViewMoreSongs.setPullLoadMoreCompleted();
                List<Music> musicList = result.getData();
                // An empty or missing page changes nothing and keeps the cursor, so a later
                // load-more asks for the same page again.
                if (musicList != null && !musicList.isEmpty()) {
                    allMusic.addAll(musicList);
                    moreOneAdapter.setData(allMusic);
                    moreOneAdapter.notifyDataSetChanged();
                    // The cursor is still empty only for the first page of a category, so the list
                    // jumps to the top only then and not while paging.
                    if (pTime.isEmpty()) {
                        recyclerViewMoreSongs.scrollToTop();
                    }
                    // the last item's time is the cursor for the next page
                    pTime = musicList.get(musicList.size() - 1).getpTime();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The list is left as it was, and scrolling to its end asks again.
                recyclerViewMoreSongs.setPullLoadMoreCompleted();
                Log.d(TAG, "onError: " + e.getMessage());
            }
        });
    }

}
