/*
 * ADDialog subclass whose only constructor is protected and passes a null context.
 */
package com.pelrirex.mansinthe.dlg;

public class DatePickerDialog extends ADDialog {

	protected DatePickerDialog() {
		super(null);
	}
}
