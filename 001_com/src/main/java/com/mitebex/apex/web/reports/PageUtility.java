/*
 * Computes, for a 1-based page, a start offset and size beyond a pageable's items: pages those
 * items fill get size 0, and their last partial page gets the space left over.
 */
package com.mitebex.apex.web.reports;

import com.mitebex.apex.AlarmPointObject;

public class PageUtility<T> extends AlarmPointObject {

    public class PageAdjustData {
        public int firstRecord;
        public int size;
    }


    public PageAdjustData getAdjustData(Pageable<T> page, int pageNumber, int pageSize) {
        PageAdjustData result = new PageAdjustData();
        int filled = page.getTotalNumberOfItems();
        int filledInPage = filled % pageSize;
        int fullFilledNumberPage = filled / pageSize;

        if (pageNumber <= fullFilledNumberPage) {
            result.firstRecord = 0;
            result.size = 0;
        } else if (pageNumber == fullFilledNumberPage + 1) {
            result.firstRecord = 0;
            result.size = pageSize - filledInPage;
        } else {
            // Example with 23 items and pageSize 10: page 3 gives size 7, page 4 starts at 7 and
            // page 5 at 17, each with size 10; a pageSize of 0 throws ArithmeticException earlier.
            int adjust = (filledInPage == 0) ? 0 : (pageSize - filledInPage);
            int pageAdjust = pageNumber - fullFilledNumberPage - 1 -
                    ((adjust == 0) ? 0 : 1);
            result.firstRecord = adjust + pageAdjust * pageSize;
            result.size = pageSize;
        }
        return result;
    }
}
