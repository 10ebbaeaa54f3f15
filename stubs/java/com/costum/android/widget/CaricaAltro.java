// Part of the stand-in for the custom list widgets (com.costum.android.widget, not served): the
// footer and the "load more" rule shared by LoadMoreListView and PullAndLoadListView. Scrolling
// to the last row calls the action once, until completo(); a layout alone that shows every row
// does not.
package com.costum.android.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

class CaricaAltro implements AbsListView.OnScrollListener {
    private final View rotella;
    private boolean caricamento;
    private int statoScorrimento = SCROLL_STATE_IDLE;
    Runnable azione;
    Runnable scorrimento;

    CaricaAltro(ListView lista) {
        FrameLayout piede = new FrameLayout(lista.getContext());
        rotella = new ProgressBar(lista.getContext());
        rotella.setVisibility(View.GONE);
        piede.addView(rotella);
        lista.addFooterView(piede, null, false);
        lista.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView lista, int stato) {
        statoScorrimento = stato;
    }

    @Override
    public void onScroll(AbsListView lista, int primo, int visibili, int totale) {
        if (scorrimento != null) scorrimento.run();
        ListView l = (ListView) lista;
        boolean inFondo = primo + visibili >= totale && totale > l.getHeaderViewsCount() + l.getFooterViewsCount();
        if (azione != null && !caricamento && inFondo && statoScorrimento != SCROLL_STATE_IDLE) {
            caricamento = true;
            rotella.setVisibility(View.VISIBLE);
            azione.run();
        }
    }

    void completo() {
        caricamento = false;
        rotella.setVisibility(View.GONE);
    }
}
