/*
 * Fully mutable price line that can be set field by field, so a caller can build lines itself as
 * well as parse them. price and quantity are strings; a line total needs both parsed, for example
 * "120" and "3" give 360.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One price line: name, price text and quantity.
 */
public class PriceDetail extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -715181996881130025L;
	private String name;
	private String price;
	private String quantity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
