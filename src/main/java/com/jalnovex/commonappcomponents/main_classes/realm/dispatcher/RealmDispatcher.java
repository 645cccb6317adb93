/*
 * Hands out Realm instances for the app's database file from one lazily built configuration, which
 * upgrades older files one version at a time through MigrationHelper subclasses found by name. The
 * main thread shares a single cached instance, and every call from another thread opens a new one.
 * closeInstance closes only the instances that are not cached, and deleteCurrent drops the cached
 * one before removing the file.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.dispatcher;

import android.os.Looper;

import com.jalnovex.commonappcomponents.main_classes.constants.Constants;
import com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers.MigrationHelper;
import com.jalnovex.commonappcomponents.main_classes.utils.Logger;
import com.jalnovex.commonappcomponents.main_classes.utils.Utils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class RealmDispatcher {
    private static final String REALM_FILE_NAME = "appdata.realm";
    /**
     * Files stored at a lower version run migrate below, and each version up to this one needs its
     * own MigrationHelper class, or opening fails.
     */
    private static final int CURRENT_SCHEMA_VERSION = 30;
    private static Realm sMainThreadRealm;

    private static final String TAG = RealmDispatcher.class.getSimpleName();

    /**
     * Built on the first getRealmInstance call and reused for every later instance.
     */
    public static RealmConfiguration sCurrentConfig = null;

    public static Realm getRealmInstance() {
        Logger.d(TAG, "getRealmInstance " + Utils.getCallingMethodName());
        if (sCurrentConfig == null) {
            sCurrentConfig = new RealmConfiguration.Builder().name(getFilename())
                    .allowQueriesOnUiThread(true).allowWritesOnUiThread(true)
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                            try {
                                // Each step is handled by the class MigrationHelper<targetVersion>
                                while (oldVersion < newVersion) {
                                    // The class name is the base class's full name plus the step
                                    // number, so a missing class or one that is not a
                                    // MigrationHelper ends up in the catch.
                                    MigrationHelper migrationHelper =
                                            (MigrationHelper) Class.forName
                                                    (MigrationHelper.class.getName()
                                                            + (oldVersion + 1)).newInstance();
                                    if (migrationHelper != null)
                                        migrationHelper.onUpgrade(realm);
                                    oldVersion++;
                                }
                            } catch (ClassNotFoundException | ClassCastException
                                    | IllegalAccessException | InstantiationException e) {

                                Logger.d("RealmMigration", "Could not migrate to schema from schema: "
                                        + oldVersion + " to " + oldVersion);
                                // The exception escapes Realm.getInstance, so the file is not
                                // opened.
                                throw new IllegalStateException("Could not migrate schema from "
                                        + oldVersion + " to " + newVersion, e);
                            }
                        }

                        @Override
                        public boolean equals(Object obj) {
                            if (obj == null)
                                return false;
                            if (obj == this)
                                return true;
                            return (obj instanceof RealmMigration);
                        }

                        @Override
                        public int hashCode() {
                            return 37;
                        }
                    }).schemaVersion(CURRENT_SCHEMA_VERSION)
                    .build();
            Constants.INSTANCE.getUseKeychainPassword();
        }

        // Realm instances are confined to the thread that opened them, so only the main thread can
        // share a cached one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (sMainThreadRealm == null) {
                sMainThreadRealm = Realm.getInstance(sCurrentConfig);
            }
            return sMainThreadRealm;
        }

        return Realm.getInstance(sCurrentConfig);
    }

    /**
     * The cached main-thread instance is matched by reference and left open, and any other
     * instance is closed.
     */
    public static void closeInstance(Realm realm) {
        if (realm == sMainThreadRealm)
            return;

        realm.close();
    }

    public static void deleteCurrent() {
        if (sMainThreadRealm != null) {
            if (!sMainThreadRealm.isClosed())
                sMainThreadRealm.close();
            sMainThreadRealm = null;
        }
        // Realm refuses to delete a file that still has open instances, which is why the cached
        // one is closed first. sCurrentConfig is kept, so the next getRealmInstance creates a
        // fresh file at the current version.
        Realm.deleteRealm(new RealmConfiguration.Builder().name(REALM_FILE_NAME).build());
    }

    @SuppressWarnings("ConstantConditions")
    private static String getFilename() {
        return REALM_FILE_NAME;
    }

}
