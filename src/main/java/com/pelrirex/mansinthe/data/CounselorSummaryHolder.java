/*
 * Wraps one counselor summary item passed to the constructor; with no setter, the held reference
 * cannot be replaced afterwards.
 */
package com.pelrirex.mansinthe.data;

import com.pelrirex.mansinthe.model.msg.CounselorInfoSummaryDataItem;

public class CounselorSummaryHolder {

    private CounselorInfoSummaryDataItem summary;

    public CounselorSummaryHolder(CounselorInfoSummaryDataItem summary) {
        super();
        this.summary = summary;
    }

    public CounselorInfoSummaryDataItem getSummary() {
        return summary;
    }
}
