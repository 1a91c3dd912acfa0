// Stand-in for the calendar view library's list adapter base (com.haibin:calendarview), under the names its
// fragments call: holds the items and leaves making and binding their views to OooO0oo / OooO0oO.
package com.haibin.calendarview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract class OooO00o<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context OooO0o0;
    final List<T> items = new ArrayList<>();

    OooO00o(Context context) {
        this.OooO0o0 = context;
    }

    abstract RecyclerView.ViewHolder OooO0oo(ViewGroup parent, int viewType);

    abstract void OooO0oO(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OooO0oo(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OooO0oO(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
