/*
 * A RecyclerView adapter whose rows come from a list of any objects and whose row kinds come from
 * the OneListener array. getItemViewType asks each listener in turn and returns the index of the
 * first one that claims the row. onCreateViewHolder uses that index to ask the same listener for a
 * holder. onBindViewHolder then hands the row's object, untyped, to that holder.
 */
package net.briveria.fairytales.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 一个 RecyclerView 适配器，行的类型由第一个认领它的 OneListener 决定
 */
public class OneAdapter extends RecyclerView.Adapter<OneViewHolder> {
    private final OneListener[] listeners;
    private List<?> data = new ArrayList<>();

    public OneAdapter(OneListener... listeners) {
        this.listeners = listeners;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Order decides ties: if listeners A and B both claim a row, the row gets type 0 and A
        // builds its holder.
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i].isMyItemViewType(position, data.get(position))) {
                return i;
            }
        }
        // Every row must be claimed by some listener, since onCreateViewHolder uses the returned
        // type directly as an array index.
        return -1;
    }

    @NonNull
    @Override
    public OneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return listeners[viewType].getMyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull OneViewHolder holder, int position) {
        holder.bindView(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
