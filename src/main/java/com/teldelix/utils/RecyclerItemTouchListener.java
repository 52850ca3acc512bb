/*
 * Sits ahead of the rows in the RecyclerView's touch handling: every event goes to a
 * GestureDetector that reports true only when a single tap lifts, and only then is the row under
 * the finger reported and the event taken.
 */
package com.teldelix.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a row of a RecyclerView into onItemClick(row, position).
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final OnItemClickCallback callback;
    private final GestureDetector detector;

    public RecyclerItemTouchListener(Context context, OnItemClickCallback callback) {
        this.callback = callback;
        // Only onSingleTapUp returns true, so scrolls, flings and long presses never count as
        // clicks.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        View child = view.findChildViewUnder(event.getX(), event.getY());
        if (child != null && detector.onTouchEvent(event)) {
            // The position can be RecyclerView.NO_POSITION (-1) for a row that is being removed.
            callback.onItemClick(child, view.getChildAdapterPosition(child));
            // Returning true takes the event away from the row's own views.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
