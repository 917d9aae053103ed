/*
 * Toggles the menu only by switching it between View.GONE and VISIBLE, with no sliding animation
 * or drag gesture.
 */
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small replacement for the sliding menu library (not served): its first child is the menu
 * (actions), its second the content. The menu shows over the content when shown.
 */
public class ActionsContentView extends FrameLayout {

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).bringToFront();
        showContent();
    }

    private View getActionsLayout() {
        // The menu is the front child after onFinishInflate.
        return getChildAt(getChildCount() - 1);
    }

    public boolean isActionsShown() {
        return getActionsLayout().getVisibility() == View.VISIBLE;
    }

    public void showActions() {
        getActionsLayout().setVisibility(View.VISIBLE);
    }

    public void showContent() {
        getActionsLayout().setVisibility(View.GONE);
    }
}
