/*
 * Builds a popup of ActionItem rows beside an anchor view and places it on screen. addItem only
 * queues items. show calls prepare, builds one row per queued item and measures the content at its
 * natural size. It then picks a horizontal position, the side with more room, the arrow that
 * points at the anchor and an entry animation before showing the window. Items added after show
 * appear only on the next show, since rows are rebuilt there.
 */
package com.velsator.mobile.ui.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsator.mobile.Anims;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;

import java.util.ArrayList;

/**
 * A popup that lists ActionItem rows below or above the anchor, whichever side has more room. An
 * arrow points back at the anchor.
 */
public final class ContextPopup extends BasePopup {
    private final View contentView;
    private final Context context;
    private final LayoutInflater inflater;
    private ViewGroup itemsContainer;
    private final ImageView arrowUp;
    private final ImageView arrowDown;
    private ScrollView scrollView;

    private ArrayList items = new ArrayList();
    private int animationStyle;

    public ContextPopup(final View anchor) {

        super(anchor);
        this.context = anchor.getContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = (ViewGroup) inflater.inflate(Layouts.popup, null);
        this.arrowUp = (ImageView) contentView.findViewById(Ids.arrowUp);
        this.arrowDown = (ImageView) contentView.findViewById(Ids.arrowDown);

        // Registers the inflated layout with BasePopup so its prepare check passes when show runs.
        setContentView(contentView);

        this.itemsContainer = (ViewGroup) contentView.findViewById(Ids.items);
        this.scrollView = (ScrollView) contentView.findViewById(Ids.scroller);

        // automatic animation choice
        animationStyle = 5;
    }

    private final void populateItems() {
        itemsContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final String key = ((ActionItem) items.get(i)).getTitle();
            final Drawable icon = ((ActionItem) items.get(i)).getIcon();
            final View.OnClickListener listener = ((ActionItem) items.get(i)).getListener();
            LinearLayout container = (LinearLayout) inflater.inflate(Layouts.popupItem, null);
            ImageView img = (ImageView) container.findViewById(Ids.icon);
            TextView text = (TextView) container.findViewById(Ids.title);

            // A null icon, title or listener leaves that part of the inflated row as the layout
            // defines it.
            if (icon != null) {
                img.setImageDrawable(icon);
            }

            if (key != null) {
                text.setText(key);
            }

            if (listener != null) {
                container.setOnClickListener(listener);
            }

            container.setFocusable(true);
            container.setClickable(true);

            // The container was emptied above, so rows of an earlier show are not listed again.
            itemsContainer.addView(container);
        }
    }

    /**
     * Add an action related to this popup window
     *
     * @param item the item to add
     */
    public final void addItem(ActionItem item) {
        items.add(item);
    }

    /**
     * Shows the popup, you should call this after all your items have been added to the popup.
     */
    public final void show() {
        // prepare throws IllegalStateException without a content view, but the constructor always
        // sets one, so here it only applies the background, size and touch flags.
        super.prepare();

        int xPos, yPos, arrowPos;

        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        final Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight());
        populateItems();
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED specs let the content report its full natural size, not bounded by the
        // screen, which the checks below compare to the room around the anchor.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int rootHeight = contentView.getMeasuredHeight();
        final int rootWidth = contentView.getMeasuredWidth();
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // automatically get X coord of popup (top left)
        if ((anchorRect.left + rootWidth) > screenWidth) {
            // The popup would run past the right edge, so its right edge is lined up with the
            // anchor's: left 600, anchor width 100 and popup width 200 on a 720 wide screen give
            // 600 - (200 - 100) = 500, ending at 700.
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());

        } else {
            if (anchor.getWidth() > rootWidth) {
                // A wider anchor centers the popup on it: an anchor from 0 to 400 and a 200 wide
                // popup give 200 - 100 = 100.
                xPos = anchorRect.centerX() - (rootWidth / 2);

            } else {
                xPos = anchorRect.left;

            }
        }

        final int dyTop = anchorRect.top;
        final int dyBottom = screenHeight - anchorRect.bottom;

        // The popup goes above only when there is strictly more room above; a tie places it below.
        final boolean onTop = (dyTop > dyBottom);

        if (onTop) {
            if (rootHeight > dyTop) {
                // Content taller than the room above is pinned near the top of the screen, and the
                // scroll area shrinks to the room above minus the anchor height so the rows
                // scroll.
                yPos = 15;
                final ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = dyTop - anchor.getHeight();

            } else {
                // Puts the popup's bottom edge on the anchor's top edge.
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            yPos = anchorRect.bottom;

            // Below the anchor, content taller than the room left is capped at that room and
            // scrolls.
            if (rootHeight > dyBottom) {
                final ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = dyBottom;
            }
        }

        // Above the anchor the bottom arrow points down at it; below it the top arrow points up.
        final int whichArrow = onTop ? Ids.arrowDown : Ids.arrowUp;
        // Anchor center relative to the popup's left edge; subtracting half the arrow width
        // centers the arrow on the anchor, e.g. center 550, xPos 500 and a 20 wide arrow give a
        // left margin of 40.
        arrowPos = anchorRect.centerX() - xPos;
        final View showArrow = ((Ids.arrowDown == whichArrow) ? arrowDown : arrowUp);
        final View hideArrow = ((Ids.arrowDown == whichArrow) ? arrowUp : arrowDown);
        final int arrowWidth = arrowDown.getMeasuredWidth();
        showArrow.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) showArrow.getLayoutParams()).leftMargin = arrowPos - arrowWidth / 2;
        // INVISIBLE rather than GONE keeps the unused arrow's space, so the layout keeps the
        // height measured above.
        hideArrow.setVisibility(View.INVISIBLE);
        // The animation side follows the arrow's left position by screen quarter: on a 720 wide
        // screen, up to 180 grows from the left, 181 to 539 from the center, and 540 on from the
        // right.
        final int popX = anchorRect.centerX() - arrowDown.getMeasuredWidth() / 2;
        switch (animationStyle) {
            case 5: // automatic
                if (popX <= screenWidth / 4) {
                    popupWindow.setAnimationStyle(onTop ? Anims.popUpLeft : Anims.popDownLeft);
                } else {
                    if (popX > screenWidth / 4 && popX < screenWidth / 4 * 3) {
                        popupWindow.setAnimationStyle(onTop ? Anims.popUpCenter : Anims.popDownCenter);
                    } else {
                        popupWindow.setAnimationStyle((onTop ? Anims.popUpRight : Anims.popDownRight));
                    }
                }
                break;
            case 1: // grow from left
                popupWindow.setAnimationStyle((onTop ? Anims.popUpLeft : Anims.popDownLeft));
                break;
            case 2: // grow from right
                popupWindow.setAnimationStyle((onTop ? Anims.popUpRight : Anims.popDownRight));
                break;
            case 3: // grow from center
                popupWindow.setAnimationStyle((onTop ? Anims.popUpCenter : Anims.popDownCenter));
                break;
            case 4: // reflect
                popupWindow.setAnimationStyle((onTop ? Anims.popUpReflect : Anims.popDownReflect));
                break;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

}
