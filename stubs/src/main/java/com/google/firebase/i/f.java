// Stand-in for Firebase Remote Config settings (FirebaseRemoteConfigSettings, not served), under the obfuscated
// names the app calls: f.a_2 = Builder, a(boolean) = setDeveloperModeEnabled, a() = build.
package com.google.firebase.i;

public class f {
    private final boolean developerMode;

    f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean isDeveloperModeEnabled() {
        return developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        public a_2 a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        public f a() {
            return new f(developerMode);
        }
    }
}
