package com.lordevo.elmahy.models;

/**
 * currentPage is the page this response holds; nextPage tells whether another page follows.
 */
public class BasePagination {
    private int currentPage;
    private boolean nextPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean getNextPage() {
        return nextPage;
    }
}
