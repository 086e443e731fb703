/*
 * Achievement bridge for one game service: a subclass implements the abstract requests, and
 * reports results back through the native methods, which are implemented in native code.
 */
package com.lorbeza.framework.achievement;

/**
 * Achievements of a game service. Results reach native code through the native methods below.
 */
public abstract class AchievementBase
{
	public abstract boolean		isAPIAvailable			();
	public abstract boolean		isConnectedToSystem		();
	public abstract void		authenticatePlayer		();
	public abstract void		updateAchievement		(String achievementKey, int achievementType, int currentSteps, int numSteps);
	public abstract void		loadAchievements		();
	public abstract void		showAchievements		();
	public abstract void		resetAchievements		(String requestKey);

	/**
	 * Called with the outcome of authenticatePlayer.
	 */
	public native void			onAuthentificationComplete(boolean _success, String _message);
	public native void			onAchievementLoaded		(boolean _success, String _achievements);
	public native void			onAchievementUpdated	(String _achievementKey, boolean _success);
}
