// Stand-in for the custom list widget PullToRefreshListView (not served): its first row is a
// header; a pull down from the top of the list calls OnRefreshListener.onRefresh until
// onRefreshComplete.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String TIRA = "Tira giù per aggiornare";
    private final TextView intestazione;
    private OnRefreshListener listener;
    private boolean aggiornamento;
    private float inizioY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intestazione = new TextView(context);
        intestazione.setText(TIRA);
        intestazione.setPadding(0, 16, 0, 16);
        addHeaderView(intestazione, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evento) {
        switch (evento.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inizioY = getFirstVisiblePosition() == 0 ? evento.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float soglia = 60 * getResources().getDisplayMetrics().density;
                if (inizioY >= 0 && evento.getY() - inizioY > soglia && !aggiornamento && listener != null) {
                    aggiornamento = true;
                    intestazione.setText("Aggiornamento…");
                    listener.onRefresh();
                }
                inizioY = -1;
                break;
        }
        return super.onTouchEvent(evento);
    }

    public void onRefreshComplete() {
        aggiornamento = false;
        intestazione.setText(TIRA);
    }
}
