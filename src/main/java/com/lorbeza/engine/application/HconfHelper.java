package com.lorbeza.engine.application;

/**
 * Reads the keys of the networks (ad and tracking SDKs) from the manifest's meta-data.
 */
public class HconfHelper
{
	public static String readNetwork(String key)
	{
		return Utils.getMetadataFromAndroidManifest(ActivityManager.getActivity().getApplication(), key);
	}
}
