/*
 * Mutable holder pairing a counselor item with a tag, a label and a remark. Each field starts null
 * and changes only through its setter, and no setter checks its argument.
 */
package com.pelrirex.mansinthe.data;

import com.pelrirex.mansinthe.model.CounselorDataItem;

/**
 * Getters return exactly the references stored by the setters, so changes a caller makes to the
 * counselor item are visible through this holder.
 */
public class CounselorDetail2 {

    private String tag;
    private String label;
    private CounselorDataItem counselor;
    private String remark;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public CounselorDataItem getCounselor() {
        return counselor;
    }

    public void setCounselor(CounselorDataItem counselor) {
        this.counselor = counselor;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
