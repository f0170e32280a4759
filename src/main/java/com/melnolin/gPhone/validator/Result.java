/*
 * Mutable IResult holder; a new instance reports no error, an empty message and alert type 0 until
 * the setters change them.
 */
package com.melnolin.gPhone.validator;

public class Result implements IResult
{
	public Result()
	{
		
	}
	/**
	 * These defaults are what a command returns when it finds no error.
	 */
	private boolean isError=false;
	private String message="";
	private int type=0;
	
	public boolean isError()
	{
		return this.isError;
	}
	
	public String getErrorMessage()
	{
		return message;
	}

	@Override
	public void setError(boolean isError)
	{
		this.isError = isError;
	}

	@Override
	public void setErrorMessage(String message)
	{
		this.message = message;
	}
	
	@Override
	public void setAlertType(int type)
	{
		this.type=type;
	}

	@Override
	public int getAlerType() {
		return this.type;
	}
	
	

}
