// Stand-in for the jameson card-gallery helpers (served by no registry): each card is as wide as
// the list less a peek on both sides, so that its neighbours show at the edges.
package com.view.jameson.library;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CardAdapterHelper {
    private static final int PEEK_DP = 40;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.width = parent.getWidth() - 2 * peek(itemView);
        itemView.setLayoutParams(params);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int peek = peek(itemView);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.leftMargin = position == 0 ? peek : peek / 4;
        params.rightMargin = position == itemCount - 1 ? peek : peek / 4;
        itemView.setLayoutParams(params);
    }

    private static int peek(View view) {
        return (int) (PEEK_DP * view.getResources().getDisplayMetrics().density);
    }
}
