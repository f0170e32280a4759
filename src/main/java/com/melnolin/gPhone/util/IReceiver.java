/*
 * Callback contract: implementers receive a result string through doResult.
 */
package com.melnolin.gPhone.util;

public interface IReceiver
{
	void doResult(String xmlString);	
}
