/*
 * Shows one category tab as a scrolling song list whose first row is a three-column grid of
 * subcategories, both filled by HTTP requests built from the tab's category code. Song pages are
 * fetched by a time cursor: each page is appended to one shared list that starts with a
 * placeholder entry, so that position 0 maps to the header row, and the last song's time becomes
 * the cursor for the next page. The header request keeps the full category list for the more cell
 * and the first nine entries for the grid. The grid is filled when the header row binds, and is
 * fetched again if the data has not arrived yet. Failures switch to an error view that retries the
 * song request when tapped.
 */
package net.briveria.fairytales.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrano.httpmodule.activity.RxAppCompatActivity;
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
import net.briveria.fairytales.entity.TitleItemList;
import net.briveria.fairytales.fragment.Title.TitleRequest;
import net.briveria.fairytales.fragment.Title.TitlesItemApi;
import net.briveria.fairytales.fragment.songs.SongsApi;
import net.briveria.fairytales.fragment.songs.SongsRequest;
import net.briveria.fairytales.tools.CommonCallBack;
import net.briveria.fairytales.tools.HttpConst;
import net.briveria.fairytales.utils.ImageUtil;
import net.briveria.fairytales.utils.TextUtil;

public class DetailFragment extends BaseFragment implements HttpConst {
    public static final String TAG = DetailFragment.class.getSimpleName();
    /**
     * Set through setTabInfo before the view is created; onCreateView issues both requests with
     * it, and every song row and header cell reads its code or name.
     */
    private TabItem tabInfo;
    private PullLoadMoreRecyclerView listViewSongs;
    private LinearLayout llerrorInfo;
    private RecyclerView recyclerViewTitle;
    private OneAdapter songsOneAdapter;
    private OneAdapter titleOneAdapter;
    /**
     * Full category list from the header request; the more cell's click reads from index 8 onward,
     * so this must be loaded before that cell can be tapped.
     */
    private List<TitleItem> titleItemList;
    /**
     * First nine entries of titleItemList, or null until the header request succeeds; the header
     * row checks this to decide whether to fetch again.
     */
    private List<TitleItem> disPlayTitleItemList;
    /**
     * Backs the song adapter: index 0 holds a placeholder Music for the header row, and songs
     * follow in load order.
     */
    private List<Music> musicList = new ArrayList<>();
    /**
     * Paging cursor sent as ptime; it is empty for the first page and then holds the last loaded
     * song's pTime.
     */
    private String pTime = "";
    /**
     * False until a song page with data arrives, and false again after any song failure;
     * checkRequestData reads it.
     */
    private boolean requestSuccess = false;
    /**
     * Counts consecutive song failures; it resets to zero on a loaded page or after the third
     * failure.
     */
    private int retryTimes = 0;

    /**
     * Must be called before onCreateView, which dereferences tabInfo when it builds the two
     * requests.
     */
    public void setTabInfo(TabItem info) {
        tabInfo = info;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // Order matters: initView finds listViewSongs and the error view, which initAdapter then
        // configures and the request listeners later touch.
        initView(view);
        initAdapter();
        // The two requests run independently, so the header row may bind before either one
        // answers; that is why the header row can request the header data again.
        requestTopSongsData();
        requestHeaderData(null);
        return view;
    }

    /**
     * Lets the host reload the songs when no page has loaded yet or the last attempt failed; it
     * does nothing after a success.
     */
    public void checkRequestData() {
        if (!requestSuccess) {
            requestTopSongsData();
        }
    }

    /**
     * Stores both category lists and only then calls callBack, if one is given; callBack hears
     * only of success.
     */
    private void requestHeaderData(CommonCallBack callBack) {
        TitleRequest titleRequest = new TitleRequest();
        titleRequest.a = tabInfo.getCateCode() + ALLCATEGORY;
        titleRequest.c = SONG;
        // The cast requires the host activity to be an RxAppCompatActivity; this request uses
        // sequence 1 and shows no progress dialog.
        TitlesItemApi titlesItemApi = new TitlesItemApi((RxAppCompatActivity) this.getActivity(), 1, titleRequest);
        titlesItemApi.setShowProgressDialog(false);
        HttpManager.getInstance().getHttpResult(titlesItemApi, new ResponseOnNextListener<TitleItemList>() {
            @Override
            public void onNext(TitleItemList result, int sequence) {
                titleItemList = result.getData();
                // Only the first nine categories are shown in the header grid
                List<TitleItem> disPlayTitleItemList = new ArrayList<>();
                // Example: with 12 categories the grid gets indexes 0 to 8; with 5 it gets all 5,
                // and no cell ever reaches position 8.
                for (int i = 0; i < 9 && i < titleItemList.size(); i++) {
                    disPlayTitleItemList.add(titleItemList.get(i));
                }
                DetailFragment.this.disPlayTitleItemList = disPlayTitleItemList;
                if (callBack != null)
                    callBack.onSuccess(null);
            }

            @Override
            public void onError(Throwable e) {
                // The error view takes the list's place only while there is no song to show; the
                // header asks again when it is bound again.
                if (musicList.isEmpty()) {
                    showErrorInfo();
                }
            }
        });
    }

    /**
     * Picks the row type by position alone: position 0 is always the header layout and every later
     * position is a song row, so the placeholder in musicList is never drawn as a song.
     */
    private void initAdapter() {
        songsOneAdapter = new OneAdapter(
            new OneListener() {
                @Override
                public boolean isMyItemViewType(int pos, Object m) {
                    return pos == 0;
                }

                @Override
                public OneViewHolder getMyViewHolder(ViewGroup parent) {
                    return new OneViewHolder(parent, R.layout.fragment_detail_item_header) {
                        @Override
                        protected void bindViewCasted(int pos, Object data) {
                            // The grid lives inside the header row, so its view and a fresh
                            // titleOneAdapter are set up each time that row binds; initHeader
                            // needs recyclerViewTitle to be set first.
                            recyclerViewTitle = itemView.findViewById(R.id.recycler_title);
                            initHeader();
                            if (disPlayTitleItemList != null) {
                                setTitleData(disPlayTitleItemList);
                            } else {
                                // Data not here yet: fetch again and fill the grid when it
                                // arrives. A failure is handled by the request listener, so this
                                // callback's onError does nothing.
                                requestHeaderData(new CommonCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        setTitleData(disPlayTitleItemList);
                                    }

                                    @Override
                                    public void onError(Object o) {

                                    }
                                });
                            }
                        }
                    };
                }
            },
            new OneListener() {
                @Override
                public boolean isMyItemViewType(int pos, Object m) {
                    return pos > 0;
                }

                @Override
                public OneViewHolder getMyViewHolder(ViewGroup parent) {
                    return new OneViewHolder<Music>(parent, R.layout.fragment_detai_songinfo_item) {
                        @Override
                        protected void bindViewCasted(int pos, Music data) {
                            TextView tvSongName = itemView.findViewById(R.id.tv_song_name);
                            TextView tvSongNumber = itemView.findViewById(R.id.tv_song_number);
                            TextView tvSongCategory = itemView.findViewById(R.id.tv_song_category);
                            TextView tvDownLoadTimes = itemView.findViewById(R.id.tv_download_time);
                            ImageView ivDownload = itemView.findViewById(R.id.iv_download);
                            tvSongName.setText(data.getName());
                            // pos is shown directly as the song number: the placeholder takes
                            // position 0, so the first song is numbered 1.
                            tvSongNumber.setText(TextUtil.parseNumber(pos));
                            tvSongCategory.setText(tabInfo.getName());
                            tvDownLoadTimes.setText(TextUtil.parseNumber(data.getPlayCount()));
                            // Stamps the tab name onto the Music object, so the item carries its
                            // category when it is handed to play or download.
                            data.setCategory(tabInfo.getName());
                            // Both click handlers require the host activity to be a HomeActivity.
                            itemView.setOnClickListener(v -> ((HomeActivity) getActivity()).play(data));
                            ivDownload.setOnClickListener(v -> ((HomeActivity) getActivity()).download(data));
                        }
                    };
                }
            }
        );
        listViewSongs.setLinearLayout();
        listViewSongs.setAdapter(songsOneAdapter);
        // Pull-to-refresh is off and load-more is on, so scrolling to the end asks for the page
        // after pTime.
        listViewSongs.setPullRefreshEnable(false);
        listViewSongs.setHasMore(true);
        listViewSongs.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Clearing the list also drops the placeholder, so the next page adds it back;
                // resetting pTime restarts paging from the first page.
                musicList.clear();
                pTime = "";
                requestTopSongsData();
            }

            @Override
            public void onLoadMore() {
                requestTopSongsData();
            }
        });
    }

    private void setTitleData(List<TitleItem> disPlayTitleItemList) {
        // Hiding the error view first means a header answer makes the song list visible again even
        // if songs had failed.
        hideErrorInfo();
        titleOneAdapter.setData(disPlayTitleItemList);
        titleOneAdapter.notifyDataSetChanged();
    }

    /**
     * Every cell uses one layout. The cell at position 8 is drawn as the more cell instead of as
     * its own category.
     */
    private void initHeader() {
        titleOneAdapter = new OneAdapter(
            new OneListener() {
                @Override
                public boolean isMyItemViewType(int pos, Object m) {
                    return true;
                }

                @Override
                public OneViewHolder getMyViewHolder(ViewGroup parent) {
                    return new OneViewHolder<TitleItem>(parent, R.layout.fragment_detai_title_item) {
                        @Override
                        protected void bindViewCasted(int pos, TitleItem data) {
                            ImageView iv = itemView.findViewById(R.id.iv_frag_title);
                            TextView tv = itemView.findViewById(R.id.tv_frag_title);
                            // The last cell opens the remaining categories
                            if (pos == 8) {
                                tv.setText("查看更多");
                                Glide.with(getContext()).load(R.mipmap.show_more).into(iv);
                                itemView.setOnClickListener(v -> {
                                    List<TitleItem> list = new ArrayList<>();
                                    // Collects from index 8 onward, including the category the
                                    // more cell replaces; with 12 categories that is indexes 8 to
                                    // 11, four items.
                                    for (int i = 8; i < titleItemList.size(); i++) {
                                        list.add(titleItemList.get(i));
                                    }
                                    ((HomeActivity) getActivity()).showMoreFragment(tabInfo, list);
                                });
                            } else {
                                tv.setText(data.getCateName());
                                ImageUtil.display(getContext(), iv, data.getNavImg());
                                itemView.setOnClickListener(v -> {
                                    // A normal cell passes a one-element list holding just its own
                                    // category.
                                    ArrayList<TitleItem> titles = new ArrayList<>();
                                    titles.add(data);
                                    ((HomeActivity) getActivity()).showMoreFragment(tabInfo, titles);
                                });
                            }
                        }
                    };
                }
            }
        );
        // Three columns with at most nine cells give a 3-by-3 grid; vertical scrolling is off so
        // the grid does not scroll on its own inside the song list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerViewTitle.setLayoutManager(gridLayoutManager);
        recyclerViewTitle.setAdapter(titleOneAdapter);
    }

    /**
     * Requests the page after pTime with sequence 2. The cursor moves only in onNext, so retries
     * and taps on the error view ask for the same page again.
     */
    private void requestTopSongsData() {
        SongsRequest songsRequest = new SongsRequest();
        songsRequest.a = TOP + tabInfo.getCateCode();
        songsRequest.c = SONG;
        songsRequest.ptime = pTime;
        SongsApi songsApi = new SongsApi((RxAppCompatActivity) this.getActivity(), 2, songsRequest);
        HttpManager.getInstance().getHttpResult(songsApi, new ResponseOnNextListener<MusicInfoList>() {
            @Override
            public void onNext(MusicInfoList musicInfoList, int sequence) {
                // Ends the load-more indicator before the null check, so it stops even when the
                // answer has no data.
                listViewSongs.setPullLoadMoreCompleted();
                List<Music> currentLoadMusicList = musicInfoList.getData();
                // A null data list changes nothing: requestSuccess, retryTimes and the cursor all
                // keep their values.
                if (currentLoadMusicList != null) {
                    if (musicList.isEmpty()) {
                        // Placeholder item occupying the header position; it carries the
                        // current cursor, so an empty first page leaves the cursor as it was.
                        Music emptyMusic = new Music();
                        emptyMusic.setpTime(pTime);
                        currentLoadMusicList.add(0, emptyMusic);
                    }
                    musicList.addAll(currentLoadMusicList);
                    hideErrorInfo();
                    songsOneAdapter.setData(musicList);
                    songsOneAdapter.notifyDataSetChanged();
                    // Example: a page whose last song has pTime T makes the next request send T.
                    // An empty later page leaves the cursor as it is, so the same page is asked
                    // for again next time.
                    if (!currentLoadMusicList.isEmpty()) {
                        pTime = currentLoadMusicList.get(currentLoadMusicList.size() - 1).getpTime();
                    }
                    requestSuccess = true;
                    retryTimes = 0;
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "onError: " + e.getMessage());
                // Two failures retry at once. The third failure in a row shows the error view and
                // resets the count; a page that loads resets it too.
                retryTimes++;
                if (retryTimes > 2) {
                    showErrorInfo();
                    retryTimes = 0;
                } else {
                    requestTopSongsData();
                }
                // Cleared on every failure, including failures that retry, so checkRequestData
                // will reload if the retries end in the error view.
                requestSuccess = false;
            }
        });
    }

    private void initView(View v) {
        listViewSongs = v.findViewById(R.id.list_sounds);
        llerrorInfo = v.findViewById(R.id.ll_errorInfo);
        // Tapping the error view retries the song page at the current cursor; it does not retry
        // the header.
        llerrorInfo.setOnClickListener(view -> requestTopSongsData());
    }

    /**
     * These two methods swap visibility between the error view and the song list, so that through
     * them only one of the two is shown at a time.
     */
    private void showErrorInfo() {
        llerrorInfo.setVisibility(View.VISIBLE);
        listViewSongs.setVisibility(View.GONE);
    }

    private void hideErrorInfo() {
        llerrorInfo.setVisibility(View.GONE);
        listViewSongs.setVisibility(View.VISIBLE);
    }
}
