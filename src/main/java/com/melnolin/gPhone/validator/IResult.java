package com.melnolin.gPhone.validator;

/**
 * Outcome of one command. getAlerType supplies the type passed to MelnolinAlert.create.
 */
public interface IResult
{
	boolean isError();
	void setError(boolean isError);
	String getErrorMessage();
	void setErrorMessage(String message);
	void setAlertType(int type);
	int getAlerType();
}
