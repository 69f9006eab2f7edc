/*
 * Map fragment that lays a transparent full size frame over the map view and reports every touch
 * down and touch up to the listener set with setListener, while still passing each event on to the
 * map underneath.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class SCUIMapFragment extends SupportMapFragment {
    private OnTouchListener mListener;

    public static SCUIMapFragment newInstance() {
        return new SCUIMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // Added last, so the frame sits above the map content and gets each event first through
        // dispatchTouchEvent.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * The listener has to be set before any touch reaches the wrapper, because dispatchTouchEvent
     * calls it without a null check.
     */
    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        public abstract void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // Only press and release are reported; move and cancel events pass through without a
            // callback.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // Returning the normal dispatch result lets the event carry on to the map, so panning
            // and zooming still work.
            return super.dispatchTouchEvent(event);
        }
    }
}
