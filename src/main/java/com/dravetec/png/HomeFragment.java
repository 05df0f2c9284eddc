/*
 * Home screen fragment that inflates its layout and then does three things once its view exists.
 * It recycles any processed bitmap left on the hosting MainActivity, logs a page view, and wires
 * the three image buttons to click listeners with action codes 0, 1 and 2.
 */
package com.dravetec.png;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import app.ui.BaseFragment;
import app.image.utils.analytics;

import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import java.util.Collections;
import java.util.Map;

public final class HomeFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The Ref holds the bitmap for the coroutine, so clearing the activity field below
            // does not affect the object being recycled.
            Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
            // The host is assumed to be MainActivity, and any other activity makes this cast
            // throw.
            MainActivity mainActivity = (MainActivity) activity;
            bitmapRef.element = mainActivity.fragmentHolder;
            if (bitmapRef.element != null) {
                // Recycling runs on the default dispatcher, away from the main thread.
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT, new HomeRecycleCoroutine(bitmapRef, null));
            }
            // Clearing the field means a later onViewCreated finds null and does not recycle the
            // same bitmap twice.
            mainActivity.fragmentHolder = null;
            analytics.AnalyticsLogger logger = analytics.sender;
            Map map = Collections.singletonMap(analytics.nameKey, "home_screen");
            logger.logPageView(activity, map);
        }
        ((ImageButton) view.findViewById(R.id.button_first)).setOnClickListener(new HomeButtonClickListener(0, this));
        ((ImageButton) view.findViewById(R.id.button_second)).setOnClickListener(new HomeButtonClickListener(1, this));
        ((ImageButton) view.findViewById(R.id.button_share)).setOnClickListener(new HomeButtonClickListener(2, this));
    }
}
