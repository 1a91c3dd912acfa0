/*
 * Base row holder that keeps the item view's context and the item last stored through setData.
 * Subclasses draw the row in bind, which the adapter calls right after setData for data rows.
 */
package com.ralvovio.common.widget.recyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PlusViewHolder<T> extends RecyclerView.ViewHolder {

    private Context context;

    private T data;

    public PlusViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public Context getContext() {
        return context;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }


    public abstract void bind(int position, T item);


}
