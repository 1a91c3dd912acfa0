/*
 * Extends the list adapter with an optional header row at adapter position 0 and an optional
 * footer row at the last position, switched on by overriding hasHeader and hasFooter. Insert
 * methods take adapter positions and convert them to list indices with toInsertIndex, while
 * notifications keep the adapter position. getItemViewType marks the two extra rows with negative
 * types, and createViewHolder and onBindViewHolder branch on those types. Data rows reach
 * AdapterPlus with a shifted position. On a GridLayoutManager the extra rows span the full width.
 */
package com.ralvovio.common.widget.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.demo.Logger;

import java.util.List;

public abstract class HeaderAdapter<T> extends AdapterPlus<T> {

    private static final String TAG = "HeaderAndFooterAdapter";

    public HeaderAdapter(Context context) {
        super(context);
    }

    @Override
    public void insertItemAnimated(int position, T item, boolean isScroll) {
        // Position 0 is the header slot, so inserting there is refused. Unlike the base version,
        // this method does not apply the allowsDuplicates check.
        if (hasHeader() && position == 0) {
            throw new IndexOutOfBoundsException("adapter has header and adapterPosition must > 0");
        }
        // With a header, adapter position 3 becomes list index 2.
        int index = toInsertIndex(position);
        getItems().add(index, item);
        if (isScroll) {
            Logger.info(TAG, "insert isScroll position is " + position);
            notifyItemInserted(position);
        } else {
            notifyDataSetChanged();
        }
    }


    @Override
    public void insertItems(int position, List<T> items, boolean isScroll) {
        // The header check runs before the null check, so even a null list at position 0 throws
        // when a header exists.
        if (hasHeader() && position == 0) {
            throw new IndexOutOfBoundsException("adapter has header and adapterPosition must > 0");
        }
        int index = toInsertIndex(position);
        if (items == null) return;
        if (getItems().addAll(index, items)) {
            if (isScroll) {
                notifyItemRangeInserted(position, items.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void prependItems(List<T> items) {
        // With a header this passes adapter position 1, which toInsertIndex turns into list index
        // 0.
        insertItemsNotified(hasHeader() ? 1 : 0, items);
    }

    @Override
    public void appendItems(List<T> items, boolean isScroll) {
        // With a header and 3 data items this passes 4, giving list index 3. New items land after
        // the data and before any footer, and the notice starts at adapter position 4.
        insertItems(hasHeader() ? getDataCount() + 1 : getDataCount(), items, isScroll);
    }

    @Override
    public void onBindViewHolder(PlusViewHolder<T> holder, int position) {
        // With a header, a footer and 3 items there are 5 rows: 0 is the header, 1 to 3 map to
        // data indices 0 to 2, and 4 is the footer.
        if (hasHeader() && position == 0) {
            bindHeader(holder);
            return;
        }

        if (hasFooter() && position == getItemCount() - 1) {
            bindFooter(holder);
            return;
        }

        // AdapterPlus reads the list by this data index. onBindData then runs as a hook after
        // setData and bind.
        super.onBindViewHolder(holder, toDataPosition(position));

        onBindData(holder, toDataPosition(position));
    }

    public boolean hasHeader() {
        return false;
    }

    public void onBindData(PlusViewHolder<T> holder, int dataPosition) {

    }


    public int toDataPosition(int adapterPosition) {
        return hasHeader() ? adapterPosition - 1 : adapterPosition;
    }

    @Override
    protected int toAdapterPosition(int dataPosition) {
        return hasHeader() ? dataPosition + 1 : dataPosition;
    }

    public void refreshHeader() {
        if (hasHeader() && getItemCount() > 0) refreshItemAt(0);
    }

    @Override
    public PlusViewHolder<T> createViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
        switch (viewType) {
            case TYPE_HEADER:
                return createHeaderViewHolder(parent, inflater);
            case TYPE_FOOTER:
                return createFooterViewHolder(parent, inflater);
            default:
                return createDataViewHolder(parent, viewType, inflater);
        }
    }

    /**
     * Both factory methods return null unless overridden, so a subclass that turns on a header or
     * footer needs the matching override.
     */
    public PlusViewHolder<T> createFooterViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    public PlusViewHolder<T> createHeaderViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    public abstract PlusViewHolder<T> createDataViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater);

    /**
     * Converts an adapter position into an index of the data list.
     *
     * @param adapterPosition
     * @return
     */
    int toInsertIndex(int adapterPosition) {
        return hasHeader() ? adapterPosition - 1 : adapterPosition;
    }

    public int getDataCount() {
        return getItems().size();
    }

    /**
     * The header and footer types are negative so they stay apart from the data view types, which
     * default to 0 in getDataViewType.
     */
    private static final int TYPE_HEADER = -1;

    private static final int TYPE_FOOTER = -2;

    public void bindHeader(PlusViewHolder<T> holder) {
        if (holder != null) holder.bind(0, null);
    }

    public void bindFooter(PlusViewHolder<T> holder) {
        // The footer is bound with the data count as its position, for example 3 when there are 3
        // items.
        if (holder != null) holder.bind(getDataCount(), null);
    }

    public boolean hasFooter() {
        return false;
    }

    public int getDataViewType(int dataPosition) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int adapterPosition) {
        if (hasHeader() && adapterPosition == 0) return TYPE_HEADER;
        if (hasFooter() && adapterPosition == getItemCount() - 1) return TYPE_FOOTER;

        return getDataViewType(toDataPosition(adapterPosition));
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only when this layout manager is already set and a header or
        // footer exists at attach time. It replaces any lookup set earlier.
        if (mLayoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            /**
             * 特殊类型的占满
             */
            if (hasHeader() || hasFooter()) {
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        // With a span count of 3, a header or footer takes all 3 cells while each
                        // data item takes 1.
                        return type == TYPE_HEADER || type == TYPE_FOOTER ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }

}
