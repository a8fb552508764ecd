/*
 * Serializable holder for one order: its id and stat strings, three project time strings, a
 * project brief, a plan, the consultant and the coupons the order can use. Every field is a plain
 * reference passed through unchanged; no value is parsed, checked or defaulted, so any of them may
 * be null.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.Coupon;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderData extends JsonBaseModel implements Serializable{
    private static final long serialVersionUID = 8603122303755265897L;
    private String id;

    /**
     * The three project time fields are raw strings; nothing here parses them or compares the
     * confirm time with the expiry, so callers must do that themselves.
     */
    private String projectCreateAt;
    private String projectConfirmAt;
    private String projectConfirmExpireAt;
	private OrderDataProjectBrief project;
	private OrderDataPlan plan;
    private CounselorDataItem consultant;
    /**
     * Fully qualified, but this is the same Coupon type as the import, so the getter and setter
     * below match it; the getter returns the stored list, not a copy.
     */
    private ArrayList<com.pelrirex.mansinthe.model.Coupon> availableCoupons;
	private String stat;

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CounselorDataItem getConsultant() {
		return consultant;
	}

	public void setConsultant(CounselorDataItem consultant) {
		this.consultant = consultant;
	}

	public ArrayList<Coupon> getAvailableCoupons() {
		return availableCoupons;
	}

	public void setAvailableCoupons(ArrayList<Coupon> availableCoupons) {
		this.availableCoupons = availableCoupons;
	}

	public OrderDataPlan getPlan() {
		return plan;
	}

	public void setPlan(OrderDataPlan plan) {
		this.plan = plan;
	}

	public OrderDataProjectBrief getProject() {
		return project;
	}

	public void setProject(OrderDataProjectBrief project) {
		this.project = project;
	}

	public String getProjectCreateAt() {
		return projectCreateAt;
	}

	public void setProjectCreateAt(String projectCreateAt) {
		this.projectCreateAt = projectCreateAt;
	}

	public String getProjectConfirmAt() {
		return projectConfirmAt;
	}

	public void setProjectConfirmAt(String projectConfirmAt) {
		this.projectConfirmAt = projectConfirmAt;
	}

	public String getProjectConfirmExpireAt() {
		return projectConfirmExpireAt;
	}

	public void setProjectConfirmExpireAt(String projectConfirmExpireAt) {
		this.projectConfirmExpireAt = projectConfirmExpireAt;
	}
}
