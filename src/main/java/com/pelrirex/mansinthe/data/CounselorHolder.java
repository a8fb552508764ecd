/*
 * Mutable holder for a single counselor list item; the item is null until setCounselorItem is
 * called, and the getter returns the stored reference.
 */
package com.pelrirex.mansinthe.data;

import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;

public class CounselorHolder {

    private MyCounselorsDataItem counselorItem;

    public MyCounselorsDataItem getCounselorItem() {
        return counselorItem;
    }

    public void setCounselorItem(MyCounselorsDataItem counselorItem) {
        this.counselorItem = counselorItem;
    }
}
