/*
 * TextPager splits a flat script into TextPage objects at header lines of the form "/size/number"
 * and then steps through them. advance scrolls the current page one line, and once that page shows
 * its end, the next advance moves to the following page, stopping at the last. Lines before the
 * first header are discarded. pageCache maps a page size to the most recent current page with that
 * size, which getPage looks up.
 */
package game.stage;

import java.util.Hashtable;
import java.util.Vector;

public final class TextPager {
    private int index;
    private Vector lineBuffer = new Vector();
    private Vector pages = new Vector();
    private String[] displayLines = null;
    private Hashtable pageCache = new Hashtable();

    public TextPager(String[] lines) {
        this.buildPages(lines);
    }

    private void buildPages(String[] lines) {
        TextPage current = null;
        for (int i = 0; i < lines.length; i++) {
            // a line starting with "/" is the header "/size/number" of a new page
            if (lines[i].indexOf("/") == 0) {
                if (current != null) {
                    // The buffered lines are copied out before the buffer is reused, so each page
                    // owns its own array.
                    String[] pageLines = new String[this.lineBuffer.size()];
                    this.lineBuffer.copyInto(pageLines);
                    current.setLines(pageLines);
                    this.pages.addElement(current);
                }
                this.lineBuffer.removeAllElements();
                int sepIdx = lines[i].indexOf("/", 1);
                // For the header "/3/12", sepIdx is 2, the size is 3 and the number is 12. A
                // header without a second slash or with non-numeric parts throws here.
                int pageSize = Integer.valueOf(lines[i].substring(1, sepIdx)).intValue();
                int pageNum = Integer.valueOf(lines[i].substring(sepIdx + 1)).intValue();
                current = new TextPage(pageNum, pageSize);
                current.setPager(this);
            } else {
                this.lineBuffer.addElement(lines[i]);
            }
        }
        // The final page has no header after it, so it is flushed once the loop ends.
        if (current != null) {
            String[] pageLines = new String[this.lineBuffer.size()];
            this.lineBuffer.copyInto(pageLines);
            current.setLines(pageLines);
            this.pages.addElement(current);
        }
        this.lineBuffer.removeAllElements();
        // The input must contain at least one header. Otherwise pages is empty, currentPage
        // returns null and this call fails.
        this.pageCache.put(new Integer(this.currentPage().getPageSize()), this.currentPage());
    }

    public final void setDisplayCount(int count) {
        this.displayLines = new String[count];
    }

    public final String[] getDisplayLines() {
        return this.displayLines;
    }

    public final TextPage getPage(int size) {
        return (TextPage) this.pageCache.get(new Integer(size));
    }

    public final boolean isLastPage() {
        // True only on the final page once its window covers the last line.
        return this.index == this.pages.size() - 1 && this.currentPage().isLastPage();
    }

    public final int getIndex() {
        return this.index;
    }

    public final void advance() {
        TextPage page = this.currentPage();
        // For a 4-line page with a 3-line window, the first call scrolls the offset from 0 to 1,
        // and the second call finds the end and moves to the next page. On the final page the
        // index stays where it is, so further calls change nothing.
        if (page.isLastPage()) {
            this.index = Math.min(this.index + 1, Math.max(0, this.pages.size() - 1));
        } else {
            page.nextPage();
        }
        // The cache is refreshed after each step, so a later page of the same size replaces an
        // earlier one.
        this.pageCache.put(new Integer(this.currentPage().getPageSize()), this.currentPage());
    }

    public final TextPage currentPage() {
        return this.index < 0 || this.index >= this.pages.size() ? null : (TextPage) this.pages.elementAt(this.index);
    }
}
