// Stand-in for the Adjust SDK 4.x AdjustConfig (the SDK is not served by any registry).
// State: holds what it was given (context, app token, environment, log level); Adjust.onCreate
// accepts it only when isValid(): a context, a non-empty app token and one of the two environments.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment)
    {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel)
    {
        this.logLevel = logLevel;
    }

    public String getAppToken()
    {
        return appToken;
    }

    public String getEnvironment()
    {
        return environment;
    }

    public LogLevel getLogLevel()
    {
        return logLevel;
    }

    public boolean isValid()
    {
        return context != null && appToken != null && !appToken.isEmpty()
                && (ENVIRONMENT_SANDBOX.equals(environment) || ENVIRONMENT_PRODUCTION.equals(environment));
    }
}
