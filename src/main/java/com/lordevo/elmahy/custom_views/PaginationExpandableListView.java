/*
 * An ExpandableListView that tells a registered listener to load more when the user stops
 * scrolling with the end of the list in view. Every constructor calls init, which installs the
 * scroll listener. The check runs only when scrolling turns idle, adding the first visible
 * position to the visible child count and comparing the sum with the total item count. The
 * listener can be set or replaced at any time and is skipped while null.
 */
package com.lordevo.elmahy.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class PaginationExpandableListView extends ExpandableListView {

    /**
     * Scratch values refreshed on each idle check and read only inside it.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    private PaginationListener listener;


    public PaginationExpandableListView(Context context) {
        super(context);
        init();
    }


    public PaginationExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaginationExpandableListView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public PaginationExpandableListView(Context context, AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * initialize the view and set the listener
     */
    private void init() {

        // AbsListView keeps a single scroll listener, so calling setOnScrollListener elsewhere
        // replaces this one and stops pagination.
        this.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when scrolling stops fires the listener once per stop instead of
                // on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {

                    visibleItemCount = getChildCount();
                    totalItemCount = getCount();
                    pastVisibleItems = getFirstVisiblePosition();

                    // Example: with 20 items, first visible 14 and 6 children shown, 14+6=20
                    // reaches the end and fires. With first visible 13 the sum is 19 and nothing
                    // fires. An empty list gives 0>=0, so it fires too.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                        if (listener != null) {
                            listener.updateExpandableListView();
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * set the pagination listener
     */
    public void setPaginationListener(PaginationListener listener) {
        // Passing null stops the callbacks, because the idle check skips a null listener.
        this.listener = listener;
    }

    public interface PaginationListener {
        public void updateExpandableListView();
    }

}
