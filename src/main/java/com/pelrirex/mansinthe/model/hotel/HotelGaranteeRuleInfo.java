/*
 * Describes one garantee rule as an int type code, a text description and a list of HotelRuleInfo
 * values. It can be written both by Java serialization and by the inherited Gson-based toJson.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HotelGaranteeRuleInfo extends JsonBaseModel implements Serializable {
    private static final long serialVersionUID = 3192428133371850985L;
    /**
     * Known values of garanteeRulesTypeCode are 1, DATE_DANBAO, and 2, FANGNUM_DANBAO. The field
     * is a plain int that defaults to 0, which matches neither, and the setter accepts any value.
     */
    public static final int FANGNUM_DANBAO = 2;
    public static final int DATE_DANBAO = 1;
    private int garanteeRulesTypeCode;
    private String description;

    public int getGaranteeRulesTypeCode() {
        return garanteeRulesTypeCode;
    }

    public void setGaranteeRulesTypeCode(int garanteeRulesTypeCode) {
        this.garanteeRulesTypeCode = garanteeRulesTypeCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<HotelRuleInfo> getRuleValues() {
        return ruleValues;
    }

    public void setRuleValues(List<HotelRuleInfo> ruleValues) {
        this.ruleValues = ruleValues;
    }

    private List<HotelRuleInfo> ruleValues;

}
