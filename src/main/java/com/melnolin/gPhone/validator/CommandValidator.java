/*
 * Runs the added commands in insertion order, stops at the first result flagged as an error, shows
 * that result through MelnolinAlert and returns it.
 */
package com.melnolin.gPhone.validator;

import android.app.AlertDialog;
import android.content.Context;

import com.melnolin.gPhone.widget.MelnolinAlert;

import java.util.ArrayList;
import java.util.List;

public class CommandValidator
{
	List<ICommand> _commands=new ArrayList<ICommand>();
	
	public IResult validate(Context context)
	{
		// Stays null when no command reports an error, including an empty list; commands after a
		// failing one never run.
		IResult result=null;
		for(ICommand command:_commands)
		{
			IResult currentResult=command.execute();
			if(currentResult.isError())
			{
				result=currentResult;
				sendAlert(context,result);
				break;
			}
		}
		return result;
	}
	
	public void sendAlert(Context context,IResult result)
	{
		MelnolinAlert alert = new MelnolinAlert();
		AlertDialog noticeDialog = alert.create(context,result.getAlerType(),result.getErrorMessage());
		noticeDialog.show();
	}
	
	public void addCommand(ICommand command)
	{
		_commands.add(command);
	}
	
	public void removeCommand(ICommand command)
	{
		_commands.remove(command);
	}

}
