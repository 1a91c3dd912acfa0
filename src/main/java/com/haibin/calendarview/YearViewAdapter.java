/*
 * A RecyclerView adapter over months that shows each month as a YearView. setup must supply the
 * delegate before any view holder is created, because view creation reads it and each holder
 * passes it to its view. setItemSize stores the cell size that every bind applies.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

final class YearViewAdapter extends BaseRecyclerAdapter<Month> {

    private CalendarViewDelegate delegate;

    private int itemWidth, itemHeight;

    YearViewAdapter(Context context) {
        super(context);
    }

    @Override
    RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        YearView yearView;
        // With no class path set, the default view is used. If the configured class can't be built
        // through a constructor taking a Context, the error is printed and the default view is
        // used as well.
        if (TextUtils.isEmpty(delegate.getYearViewClassPath())) {
            yearView = new DefaultYearView(context);
        } else {
            try {
                yearView = (YearView) delegate.getYearViewClass().getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
                yearView = new DefaultYearView(context);
            }
        }
        yearView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new YearViewHolder(yearView, delegate);
    }

    @Override
    void onBindViewHolder(RecyclerView.ViewHolder holder, Month calendar, int position) {
        YearView yearView = ((YearViewHolder) holder).yearView;
        yearView.init(calendar.getYear(), calendar.getMonth());
        // The size is read at bind time, so a setItemSize call takes effect for binds that come
        // after it.
        yearView.setItemSize(itemWidth, itemHeight);
    }

    final void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    final void setup(CalendarViewDelegate delegate) {
        this.delegate = delegate;
    }

    private static class YearViewHolder extends RecyclerView.ViewHolder {
        YearView yearView;
        YearViewHolder(View itemView, CalendarViewDelegate delegate) {
            super(itemView);
            yearView = (YearView) itemView;
            yearView.setup(delegate);
        }
    }


}
