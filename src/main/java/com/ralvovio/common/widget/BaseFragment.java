/*
 * Tracks whether a fragment is shown, so that display and hide fire their callbacks only on a real
 * change of state. The first display is told apart from later ones.
 */
package com.ralvovio.common.widget;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvovio.demo.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseFragment extends Fragment {

    private boolean viewCreated;
    private AtomicBoolean displayed = new AtomicBoolean(false);

    private AtomicBoolean firstDisplayDone = new AtomicBoolean(false);

    public final void display() {
        if (displayed.get()) {
            return;
        }

        // getAndSet lets only one caller flip false to true, so the callbacks run once per display
        // even if two calls race.
        if (!displayed.getAndSet(true)) {

            if (!firstDisplayDone.get()) {
                onFirstDisplay();
            } else {
                onReDisplay();
            }

            onDisplay();
        }
    }

    public final void hide() {
        if (!displayed.get()) {
            return;
        }

        if (displayed.getAndSet(false)) {
            onHide();
        }
    }

    protected void onDisplay() {
        Logger.log("BaseFragment", "onDisplay " + getClass().getSimpleName());
    }

    /**
     * Overrides must call super, otherwise firstDisplayDone stays false and onReDisplay is never
     * reached.
     */
    protected void onFirstDisplay() {
        firstDisplayDone.set(true);
    }

    protected void onHide() {
        Logger.log("BaseFragment", "onHide " + getClass().getSimpleName());
    }

    protected void onReDisplay() {
        Logger.log("BaseFragment", "onReDisplay " + getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Setting a listener makes the root view clickable, so taps on empty areas stop here
        // instead of reaching views behind it.
        view.setOnClickListener(__ -> Logger.log(""));

    }

}
