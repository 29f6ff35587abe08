/*
 * Holds one contact's URI and activity text; variableCount is the number of string slots each
 * buddy takes when flattened.
 */
package com.britedor.ims.ps;

public class Buddy
{
	public static final int variableCount = 2;
	
	public String uri =  "";
	public String activities = "";

	@Override
	public String toString()
	{
		return "Buddy. uri = " + uri + ", activities = " + activities;
	}
}
