/*
 * Holds the paging state of one list: the current page, the page count and the total row count.
 * The total is a long, while the page fields are ints. The id inherited from Resource serves as
 * the row id.
 */
package cn.telvebex.gamecommunity.resource;

/**
 * Paging state of one cached list, keyed by listStatusKey in the ListStatus table.
 */
public class ListStatus extends Resource {

    private String mListStatusKey;
    private int mCurrentPage;
    private int mPageCount;
    /**
     * A long, unlike the page fields, so a row total beyond the int range still fits.
     */
    private long mTotalRows;

    public String getListStatusKey() {
        return mListStatusKey;
    }

    public void setListStatusKey(String listStatusKey) {
        mListStatusKey = listStatusKey;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public long getTotalRows() {
        return mTotalRows;
    }

    public void setTotalRows(long totalRows) {
        mTotalRows = totalRows;
    }

}
