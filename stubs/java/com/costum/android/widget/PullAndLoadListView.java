// Stand-in for the custom list widget PullAndLoadListView (not served): pull to refresh as its
// parent, and a footer that loads more on reaching the last row; its listener also hears each
// scroll.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PullAndLoadListView extends PullToRefreshListView {
    public interface OnLoadMoreListener {
        void onLoadMore();
        void onScroll();
    }

    private final CaricaAltro carica;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        carica = new CaricaAltro(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        carica.azione = listener::onLoadMore;
        carica.scorrimento = listener::onScroll;
    }

    public void onLoadMoreComplete() {
        carica.completo();
    }
}
