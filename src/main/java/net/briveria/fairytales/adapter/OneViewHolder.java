/*
 * Inflates the row layout without attaching it to the parent. It turns OneAdapter's untyped
 * bindView call into the typed bindViewCasted, so a subclass works with its own data type.
 */
package net.briveria.fairytales.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Describe: 一行的 ViewHolder，由布局创建，子类填写 bindViewCasted
 */
public abstract class OneViewHolder<T> extends RecyclerView.ViewHolder {

    public OneViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @SuppressWarnings("unchecked")
    void bindView(int position, Object data) {
        bindViewCasted(position, (T) data);
    }

    protected abstract void bindViewCasted(int position, T data);
}
