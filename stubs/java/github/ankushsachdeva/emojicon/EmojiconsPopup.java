// Stand-in for the emoji library (not served): a popup over the keyboard area with a small grid of
// emoji and a backspace key. It follows the soft keyboard through the root view's visible height.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {
    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);
        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * A fixed set with no category pages or recents, unlike the library's tabbed popup.
     */
    private static final String[] EMOJI = {"😀", "😂", "😍", "😋", "😎", "😢", "👍", "👏", "🍝", "🍕", "🍰", "🍷"};
    private final View rootView;
    private OnSoftKeyboardOpenCloseListener tastieraListener;
    private EmojiconGridView.OnEmojiconClickedListener emojiListener;
    private OnEmojiconBackspaceClickedListener cancellaListener;
    private boolean tastieraAperta;
    private boolean inAttesa;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        LinearLayout contenuto = new LinearLayout(context);
        contenuto.setOrientation(LinearLayout.VERTICAL);
        GridView griglia = new GridView(context);
        griglia.setNumColumns(6);
        griglia.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, EMOJI));
        griglia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (emojiListener != null) emojiListener.onEmojiconClicked(new Emojicon(EMOJI[position]));
            }
        });
        Button cancella = new Button(context);
        cancella.setText("⌫");
        cancella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancellaListener != null) cancellaListener.onEmojiconBackspaceClicked(v);
            }
        });
        contenuto.addView(griglia);
        contenuto.addView(cancella);
        setContentView(contenuto);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibile = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibile);
                int altezzaTastiera = rootView.getRootView().getHeight() - visibile.bottom;
                if (altezzaTastiera > 100) {
                    setHeight(altezzaTastiera);
                    tastieraAperta = true;
                    if (tastieraListener != null) tastieraListener.onKeyboardOpen(altezzaTastiera);
                    if (inAttesa) {
                        showAtBottom();
                        inAttesa = false;
                    }
                } else if (tastieraAperta) {
                    tastieraAperta = false;
                    if (tastieraListener != null) tastieraListener.onKeyboardClose();
                }
            }
        });
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        tastieraListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        emojiListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        cancellaListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return tastieraAperta;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void showAtBottomPending() {
        if (isKeyBoardOpen()) showAtBottom();
        else inAttesa = true;
    }
}
