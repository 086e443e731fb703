package com.lorbeza.engine.application;

/**
 * Told of each state change of the game activity.
 */
public interface IActivityStateListener
{
	void onStart();
	void onRestart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	/**
	 * A new game activity replaced an earlier one.
	 */
	void onRecreate();
}
