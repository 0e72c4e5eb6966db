/*
 * Builds a CheckConfig from a package name and two required flags. Each setter returns the builder
 * for chaining. build throws IllegalStateException if either flag was never set, while the package
 * name may stay null.
 */
package app.parcel.model;

final class CheckBuilder {
    /**
     * Boolean objects rather than primitives, so null can mark a flag that was never set.
     */
    private Boolean allowTestKeys = null;
    private Boolean googleOrPlatformOnly = null;
    private String packageName = null;

    CheckBuilder(byte[] bytes) {
    }

    final CheckBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    final CheckBuilder setAllowTestKeys(boolean allowTestKeys) {
        this.allowTestKeys = Boolean.valueOf(allowTestKeys);
        return this;
    }

    final CheckBuilder setGoogleOrPlatformOnly(boolean googleOrPlatformOnly) {
        this.googleOrPlatformOnly = Boolean.valueOf(googleOrPlatformOnly);
        return this;
    }

    final CheckConfig build() {
        if (this.allowTestKeys == null) {
            throw new IllegalStateException("allowTestKeys must be set");
        } else if (this.googleOrPlatformOnly != null) {
            // allowTestKeys is checked first, so when both flags are unset the message names
            // allowTestKeys. The other three booleans are fixed to false and the last argument to
            // null.
            return new CheckConfig(this.packageName, this.allowTestKeys.booleanValue(), false, false, this.googleOrPlatformOnly.booleanValue(), false, null);
        } else {
            throw new IllegalStateException("isGoogleOrPlatformOnly must be set");
        }
    }
}
