/*
 * Keeps a list of items for a RecyclerView and turns each list edit into the matching change
 * notification: an item or range notice when isScroll is true, and a full refresh otherwise.
 * Subclasses supply view holders through createViewHolder, which receives an inflater built from
 * the stored context. onBindViewHolder stores the item in the holder before calling bind. Every
 * refresh position passes through toAdapterPosition, so a subclass that shifts rows, such as one
 * with a header, only has to override that hook.
 */
package com.ralvovio.common.widget.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.demo.CollectionUtil;
import com.ralvovio.demo.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterPlus<T> extends RecyclerView.Adapter<PlusViewHolder<T>> {

    private List<T> items;
    private Context context;

    public AdapterPlus(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * The given list is stored as is, so later edits by the caller show up in the adapter, and
     * getItems hands back this same list.
     */
    public AdapterPlus(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only insertItemAnimated reads this. When a subclass returns false, a single insert of an
     * item already in the list (by equals) is dropped with no notice, while insertItems adds
     * without this check.
     */
    public boolean allowsDuplicates() {
        return true;
    }

    public void refreshItemAt(int position) {
        notifyItemChanged(position);
    }

    public void updateItem(T item) {
        replaceItem(item, true);
    }

    synchronized public void clearItems() {
        // Returns without notifying when CollectionUtil reports the list as empty.
        if (CollectionUtil.isEmpty(items)) {
            return;
        }
        items.clear();
        notifyDataSetChanged();
    }


    public void replaceItem(T currentItem, boolean replaceInItems) {
        // indexOf matches by equals, so currentItem may be a different object equal to the stored
        // one. Only the first match is used, and an absent item does nothing.
        int position = items.indexOf(currentItem);
        if (position < 0) {
            return;
        }

        if (replaceInItems) {
            // Store the given reference at the index of the equal element
            items.set(position, currentItem);
        }

        // Get the adapter position and refresh that
        refreshItemAt(toAdapterPosition(position));
    }

    /**
     * Returns the index unchanged here; HeaderAdapter adds one when a header takes adapter
     * position 0.
     */
    protected int toAdapterPosition(int dataPosition) {
        return dataPosition;
    }

    protected View inflateItemView(@LayoutRes int layoutResource, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflateView(layoutResource, parent, inflater);
    }

    protected View inflateView(int layoutResource, ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so the view takes the parent's layout params without being added
        // to it; the RecyclerView attaches it itself.
        return inflater.inflate(layoutResource, parent, false);
    }

    public List<T> getItems() {
        return items;
    }

    public void insertItem(int position, T item) {
        insertItemAnimated(position, item, true);
    }

    public void insertItemAnimated(int position, T item, boolean isScroll) {
        Logger.debug("AdapterPlus", "insert position " + position);
        // An out-of-range position makes List.add throw IndexOutOfBoundsException before any
        // notification.
        if (allowsDuplicates() || !items.contains(item)) {
            items.add(position, item);
            if (isScroll) {
                notifyItemInserted(position);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void insertItems(int position, List<T> items, boolean isScroll) {
        if (items == null) return;
        // addAll returns false for an empty list, so nothing is notified. With 5 items and 3
        // appended at position 5, the notice is notifyItemRangeInserted(5, 3).
        if (this.items.addAll(position, items)) {
            if (isScroll) {
                notifyItemRangeInserted(position, items.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void insertItemsNotified(int position, List<T> items) {
        insertItems(position, items, true);
    }

    public void prependItems(List<T> items) {
        insertItemsNotified(0, items);
    }

    public void appendItems(List<T> items, boolean isScroll) {
        insertItems(getItemCount(), items, isScroll);
    }

    public abstract PlusViewHolder<T> createViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater);

    @Override
    public void onBindViewHolder(PlusViewHolder<T> holder, int position) {
        // setData runs before bind so that bind can read getData. The null branch is reached only
        // when getItemCount reports rows while the list is empty.
        if (items != null && items.size() > 0) {
            holder.setData(items.get(position));
            holder.bind(position, items.get(position));
        } else {
            holder.bind(position, null);
        }
    }

    @Override
    public PlusViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType, LayoutInflater.from(getContext()));
    }


    @Override
    public int getItemCount() {
        return getItems().size();
    }
}
