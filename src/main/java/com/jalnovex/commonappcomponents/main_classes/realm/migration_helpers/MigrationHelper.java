/*
 * Base for one schema step, where MigrationHelper<N> upgrades a file from version N-1 to N.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;

public abstract class MigrationHelper {
    public abstract void onUpgrade(DynamicRealm realm);
}
