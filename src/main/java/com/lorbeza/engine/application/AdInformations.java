package com.lorbeza.engine.application;

/**
 * Advertising id and whether the user limits ad tracking.
 */
public class AdInformations
{
	public String	id = "";
	public boolean	limitedAdTracking;
}
