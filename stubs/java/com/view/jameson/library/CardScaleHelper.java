// Stand-in for the jameson card-gallery helpers (served by no registry): one card a page, snapped to
// the centre, with the current position kept as the list comes to rest.
package com.view.jameson.library;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardScaleHelper {
    private int currentItemPos;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // No card is scaled here, unlike the library, which shrinks side cards.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                View snapView = snapHelper.findSnapView(view.getLayoutManager());
                if (snapView != null) {
                    currentItemPos = view.getChildAdapterPosition(snapView);
                }
            }
        });
        recyclerView.scrollToPosition(currentItemPos);
    }

    public void setCurrentItemPos(int currentItemPos) {
        this.currentItemPos = currentItemPos;
    }

    public int getCurrentItemPos() {
        return currentItemPos;
    }
}
