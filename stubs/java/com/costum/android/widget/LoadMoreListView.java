// Stand-in for the custom list widget LoadMoreListView (not served): a ListView with a footer;
// scrolling to the last row calls OnLoadMoreListener.onLoadMore once, until onLoadMoreComplete.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LoadMoreListView extends ListView {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final CaricaAltro carica;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        carica = new CaricaAltro(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        carica.azione = listener::onLoadMore;
    }

    public void onLoadMoreComplete() {
        carica.completo();
    }
}
