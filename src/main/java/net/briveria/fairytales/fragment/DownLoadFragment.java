/*
 * Lists the locally stored songs from AppCache in a vertical list, or an empty-state text when
 * there are none. The list is read again from the cache each time the fragment is unhidden and
 * after a confirmed deletion. Each row plays its song when tapped. Its repurposed button asks for
 * confirmation before deleting the song through AudioPlayer.
 */
package net.briveria.fairytales.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.briveria.fairytales.R;
import net.briveria.fairytales.activity.HomeActivity;
import net.briveria.fairytales.adapter.OneAdapter;
import net.briveria.fairytales.adapter.OneListener;
import net.briveria.fairytales.adapter.OneViewHolder;
import net.briveria.fairytales.application.AppCache;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.tools.CommonCallBack;
import net.briveria.fairytales.utils.TextUtil;
import net.briveria.fairytales.utils.ToastUtils;
import net.briveria.fairytales.utils.binding.Bind;

public class DownLoadFragment extends BaseFragment {

    @Bind(R.id.recycler_download)
    private RecyclerView recyclerViewDownload;
    @Bind(R.id.tv_no_download_music)
    private TextView tvEmpty;

    private OneAdapter downLoadAdapter;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            requestDownloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the cached list on each call and assumes it is non-null. An empty list shows tvEmpty
     * and hides the list; otherwise the adapter receives that same list and redraws.
     */
    private void requestDownloadData() {
        List<Music> music = AppCache.get().getLocalMusicList();
        if (music.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerViewDownload.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            recyclerViewDownload.setVisibility(View.VISIBLE);
            downLoadAdapter.setData(music);
            downLoadAdapter.notifyDataSetChanged();

        }
    }

    private void initAdapter() {
        downLoadAdapter = new OneAdapter(
                new OneListener() {
                    @Override
                    public boolean isMyItemViewType(int pos, Object m) {
                        // Every item is a Music, so the list has a single row type.
                        return m instanceof Music;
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
                                ImageView ivDelete = itemView.findViewById(R.id.iv_download);
                                // The download button doubles as a delete button here
                                ivDelete.setImageDrawable(getResources().getDrawable(R.mipmap
                                        .ic_delete));
                                tvSongName.setText(data.getName());
                                // There is no header row here, so pos starts at 0 and the shown
                                // number is pos + 1: the first song shows 1.
                                tvSongNumber.setText(TextUtil.parseNumber(pos + 1));
                                // Shows the category stored on the Music object, not a tab name.
                                tvSongCategory.setText(data.getCategory());
                                tvDownLoadTimes.setText(TextUtil.parseNumber(data.getPlayCount()));
                                itemView.setOnClickListener(v -> ((HomeActivity)
                                        getActivity()).play(data));
                                ivDelete.setOnClickListener(v -> showDeleteDialog(data));
                            }
                        };
                    }
                }
        );
        recyclerViewDownload.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewDownload.setAdapter(downLoadAdapter);
    }

    private void showDeleteDialog(Music data) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled by back or an outside tap, so only its two buttons close
        // it, and only the positive one deletes.
        alertDialog.setMessage("是否删除记录?")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    AudioPlayer.get().delete(data, new CommonCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            // On success the list is read again from AppCache, so the row goes
                            // away if the cache no longer holds it; on failure the list is left as
                            // it was.
                            requestDownloadData();
                            ToastUtils.show("删除成功");
                        }

                        @Override
                        public void onError(Object o) {
                            ToastUtils.show("删除失败");
                        }
                    });
                })
                .setNegativeButton("取消", null);
        alertDialog.create().show();
    }

}
