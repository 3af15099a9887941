/*
 * Checked exception for subtitle parsing errors; getLocalizedMessage returns the message the
 * exception was constructed with.
 */
package com.lorralio.imba.subtitle;

public class FatalParsingException extends Exception{

	private static final long serialVersionUID = 6798827566637277804L;
	
	
	@Override
	public String getLocalizedMessage() {
		return parsingErrror;
	}


	private String parsingErrror = null;
	
	public FatalParsingException(String _message)
	{
		super(_message);
		parsingErrror = _message;
	}
}
