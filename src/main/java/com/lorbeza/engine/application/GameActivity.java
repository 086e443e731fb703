package com.lorbeza.engine.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** ****************************************************************************
 * The game's activity: the game's screen, with the views of the platform layer
 * placed over it.
 *******************************************************************************
 */
public class GameActivity extends Activity
{
	private FrameLayout m_layout;
	/**
	 * The game's screen. The native engine renders into it.
	 */
	private View m_gameView;
	private final SparseArray<IActivityResultCallback> m_activityResultCallbacks = new SparseArray<IActivityResultCallback>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_layout = new FrameLayout(this);
		m_gameView = new View(this);
		m_layout.addView(m_gameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(m_layout);

		// A game activity that replaces an earlier one (after a configuration change, or once the
		// earlier one was destroyed) is told to the listeners as a recreation.
		boolean recreated = ActivityManager.getActivity() != null;
		ActivityManager.setActivity(this);
		Application.trace("GameActivity.onCreate()");
		if (recreated)
		{
			for (IActivityStateListener listener : ActivityManager.getActivityStateListeners())
				listener.onRecreate();
		}
	}

	/**
	 * Places view over the game at x,y with the given size (MATCH_PARENT and WRAP_CONTENT pass
	 * through).
	 */
	public void addView(View view, int x, int y, int width, int height)
	{
		m_layout.addView(view, getLayoutParams(x, y, width, height));
	}

	/**
	 * Places view over the whole game screen.
	 */
	public void addView(View view)
	{
		addView(view, 0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	public void removeView(View view)
	{
		m_layout.removeView(view);
	}

	public void moveView(View view, int x, int y, int width, int height)
	{
		view.setLayoutParams(getLayoutParams(x, y, width, height));
	}

	/**
	 * Touches on view are passed on to the game's screen.
	 */
	public void enableMotionRelay(View view)
	{
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return m_gameView.dispatchTouchEvent(event);
			}
		});
	}

	/**
	 * One callback per request code: a new one replaces the earlier.
	 */
	public void addActivityResultCallback(int requestCode, IActivityResultCallback callback)
	{
		m_activityResultCallbacks.put(requestCode, callback);
	}

	public void removeActivityResultCallback(int requestCode)
	{
		m_activityResultCallbacks.remove(requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		IActivityResultCallback callback = m_activityResultCallbacks.get(requestCode);
		if (callback != null)
			callback.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A notification tapped while the game runs brings this activity back (singleTop): the game
	 * reads that intent from getIntent().
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners())
			listener.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners())
			listener.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners())
			listener.onResume();
	}

	@Override
	protected void onPause()
	{
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners())
			listener.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners())
			listener.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners())
			listener.onDestroy();
		super.onDestroy();
	}

	private static FrameLayout.LayoutParams getLayoutParams(int x, int y, int width, int height)
	{
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		return layoutParams;
	}
}
