/*
 * Payload exposing a public status String and a public list of Strings.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.util.List;

public class ServiceTime extends JsonBaseModel {
	public String status;
	public List<String> data;
}
