/*
 * Declares the contract for a Google sign-in client: subclasses implement login, logout,
 * disconnect, connection checks and version, and report the sign-in outcome through the native
 * callback.
 */
package com.lorbeza.framework.googleplayservices;

public abstract class GoogleClientBase
{
	protected enum AuthStatus {authUnknown,authGranted,authRejected}
	
	protected String 						m_googleClientId;
	protected AuthStatus  					m_authStatus;
	
	public  abstract GoogleClient 			getClient    			();
	public  abstract void         			login	        		();
	public  abstract boolean				isConnectedToSystem		();
	public  abstract void                   logOut					();
	public  abstract void					disconnect				();
	public  abstract int					getVersion				();
	
	/**
	 * Implemented in a loaded native library, so calling it before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void                 		onAuthentificationComplete(boolean _success, String _playerId, String _serverAuthCode);

}
