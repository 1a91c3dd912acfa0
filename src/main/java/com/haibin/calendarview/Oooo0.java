package com.haibin.calendarview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

final class Oooo0 extends com.haibin.calendarview.OooO00o<OooOO0O> {

    private OooO0o OooO0o;

    private int OooO0oO, OooO0oo;

    Oooo0(Context context) {
        super(context);
    }

    @Override
    RecyclerView.ViewHolder OooO0oo(ViewGroup parent, int viewType) {
        YearView yearView;
        if (TextUtils.isEmpty(OooO0o.OoooOOO())) {
            yearView = new com.haibin.calendarview.DefaultYearView(OooO0o0);
        } else {
            try {
                yearView = (YearView) OooO0o.o000oOoO().getConstructor(Context.class).newInstance(OooO0o0);
            } catch (Exception e) {
                e.printStackTrace();
                yearView = new com.haibin.calendarview.DefaultYearView(OooO0o0);
            }
        }
        yearView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Oooo0.OooO00o(yearView, OooO0o);
    }

    @Override
    void OooO0oO(RecyclerView.ViewHolder holder, OooOO0O calendar, int position) {
        YearView yearView = ((Oooo0.OooO00o) holder).OooO00o;
        yearView.OooO0OO(calendar.OooO0O0(), calendar.OooO00o());
        yearView.OooO0o0(OooO0oO, OooO0oo);
    }

    final void OooOO0O(int year, int month) {
        this.OooO0oO = year;
        this.OooO0oo = month;
    }

    final void OooOO0o(OooO0o delegate) {
        this.OooO0o = delegate;
    }

    private static class OooO00o extends RecyclerView.ViewHolder {
        YearView OooO00o;
        OooO00o(View itemView, OooO0o delegate) {
            super(itemView);
            OooO00o = (YearView) itemView;
            OooO00o.setup(delegate);
        }
    }


}
