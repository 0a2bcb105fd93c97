/*
 * TextPage is one page of text lines viewed through a window that scrolls one line at a time. The
 * window size is the length of the owning TextPager's display array. getVisibleLines writes into
 * that shared array and returns it, so every page of one pager fills the same buffer, and
 * setDisplayCount must have been called before any page is read or advanced.
 */
package game.stage;

public final class TextPage {
    private String[] lines;
    private int offset;
    private TextPager pager;
    private int index;
    private int pageSize;

    /**
     * pageNum and size come from the "/size/number" header parsed by TextPager.
     */
    public TextPage(int pageNum, int size) {
        this.index = pageNum;
        this.pageSize = size;
    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final void setPager(TextPager pager) {
        this.pager = pager;
    }

    public final void setLines(String[] lines) {
        this.lines = lines;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String[] getVisibleLines() {
        String[] display = this.pager.getDisplayLines();
        for (int i = 0; i < display.length; i++) {
            // Slots past the end of the page are padded with empty strings, so stale text from an
            // earlier page never shows.
            if (this.offset + i < this.lines.length) {
                display[i] = this.lines[this.offset + i];
            } else {
                display[i] = "";
            }
        }
        return display;
    }

    public final void nextPage() {
        // The offset is clamped to lines − window. With 7 lines and a 3-line window it stops at 4.
        // With fewer lines than the window it stays at 0.
        this.offset = Math.min(Math.max(this.lines.length - this.pager.getDisplayLines().length, 0), this.offset + 1);
    }

    public final boolean isLastPage() {
        // With 7 lines and a 3-line window, this becomes true once the offset reaches 4.
        return this.offset + this.pager.getDisplayLines().length >= this.lines.length;
    }
}
