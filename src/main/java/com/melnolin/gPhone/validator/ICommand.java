/*
 * One validation step, which reports its outcome as an IResult.
 */
package com.melnolin.gPhone.validator;

public interface ICommand
{
	IResult execute();
}
