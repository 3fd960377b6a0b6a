package software.cylalia.top.apps.store;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list nears its end. The first page (page 0) is loaded by the
 * owner; this asks for page 1, 2, ... once each, and asks again only after the previous page
 * has added rows, so a page that comes back empty ends the paging.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /** How many rows before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private int requestedPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            requestedPage++;
            onLoadMore(requestedPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
