/*
 * Command whose outcome is fixed when it is built: with isError true, execute returns an error
 * result carrying the given message and alert type.
 */
package com.melnolin.gPhone.validator;

public class CommonCommand implements ICommand {

	private boolean isError = false;
	private String ErrorMessage;
	private int alertType;

	
	
	public CommonCommand(boolean isError, String errorMessage, int alertType) {
		this.isError = isError;
		ErrorMessage = errorMessage;
		this.alertType = alertType;
	}

	@Override
	public IResult execute() {
		IResult result = new Result();
		if (isError) {
			result.setError(isError);
			result.setErrorMessage(ErrorMessage);
			result.setAlertType(alertType);
		}
		return result;
	}

}
