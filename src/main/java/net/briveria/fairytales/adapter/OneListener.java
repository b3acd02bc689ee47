/*
 * Lets one item type claim list positions and create its view holder.
 */
package net.briveria.fairytales.adapter;

import android.view.ViewGroup;

/**
 * Describe: 一个 item 的监听
 */
public interface OneListener {
    boolean isMyItemViewType(int position, Object item);
    OneViewHolder getMyViewHolder(ViewGroup parent);
}
