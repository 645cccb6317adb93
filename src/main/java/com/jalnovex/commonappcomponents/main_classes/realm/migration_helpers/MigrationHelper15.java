/*
 * Schema step 14 to 15 changes nothing and only moves the version forward.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;

public class MigrationHelper15 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
    }
}
