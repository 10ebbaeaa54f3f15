// Stand-in for the emoji library (github.ankushsachdeva.emojicon, not served): a TextView; the
// system font draws the emoji.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
