package com.lorbeza.nativeengine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import java.util.List;
import java.util.Set;
import javax.inject.Named;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.android.internal.RoboMonitoringInstrumentation;
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;

/**
 * Robolectric as the game's host: like Android, it creates the manifest's content providers (the
 * SDKs' init providers) before the application's onCreate, which Robolectric leaves out by
 * default, and grants the manifest's install-time permissions before the application starts.
 */
public class GameTestRunner extends RobolectricTestRunner {
    /** The manifest's permissions that Android asks the user for at run time; it grants the others at install. */
    private static final Set<String> RUNTIME_PERMISSIONS = Set.of(Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);

    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(TestEnvironmentSpec.class, new TestEnvironmentSpec(Host.class)).build());
    }

    /** Robolectric's Android, which installs the manifest's content providers and its install-time permissions. */
    public static class Host extends AndroidTestEnvironment {
        private List<String> permissions;

        public Host(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
            super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
            setInstallContentProviders(true);
        }

        @Override
        public void setUpApplicationState(String tmpDirName, Configuration configuration, AndroidManifest appManifest) {
            permissions = appManifest.getUsedPermissions();
            super.setUpApplicationState(tmpDirName, configuration, appManifest);
        }

        @Override
        protected Instrumentation pickInstrumentation() {
            return new RoboMonitoringInstrumentation() {
                @Override
                public void onCreate(Bundle arguments) {
                    super.onCreate(arguments);
                    // the grants are kept by this instrumentation, for the app's process and device
                    for (String permission : permissions) {
                        if (!RUNTIME_PERMISSIONS.contains(permission)) {
                            shadowOf(new Application()).grantPermissions(Context.DEVICE_ID_DEFAULT, permission);
                        }
                    }
                }
            };
        }
    }
}
