/*
 * Empty abstract base extending MultiDexApplication, so the application class gets multidex
 * support.
 */
package com.lorbeza.engine.application;

import androidx.multidex.MultiDexApplication;

public abstract class GameEngineApplicationBase extends MultiDexApplication
{

}
