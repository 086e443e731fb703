package com.lorbeza.engine.application;

import android.content.Intent;

/**
 * Receives the result of an activity started for the request code it was registered with.
 */
public interface IActivityResultCallback
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
