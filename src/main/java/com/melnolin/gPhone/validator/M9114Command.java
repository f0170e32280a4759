/*
 * Command fixed at construction: with isError true, execute returns an error with a
 * string-resource message and alert type 3, otherwise a default non-error Result.
 */
package com.melnolin.gPhone.validator;

import android.content.Context;

import com.melnolin.gPhone.R;

public class M9114Command implements ICommand{

	private Context context;
	private boolean isError = false;
	public M9114Command(Context context, boolean isError) {
		this.context = context;
		this.isError = isError;
	}

	@Override
	public IResult execute() {
		IResult result = new Result();
		if (isError) {
			result.setError(isError);
			result.setErrorMessage(context.getString(R.string.m9_1_14));
			result.setAlertType(3);
		}
		return result;
	}

}
