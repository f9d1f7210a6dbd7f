// Stand-in for androidx.percentlayout (PercentRelativeLayout): that artifact is not served on Maven
// Central. Implements only what the app uses: the layouts use it as a plain container.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
