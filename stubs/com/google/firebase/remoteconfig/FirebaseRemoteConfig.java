/*
 * Replacement for Firebase Remote Config (see README): its values come from the local properties
 * file that the system property "remoteconfig.file" names; the fetch fails when there is none.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Properties values = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Reads the file and makes its values current; the task fails when the file can't be read. */
    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            return Tasks.forException(new IOException("no remoteconfig.file set"));
        }
        try (InputStream in = new FileInputStream(file)) {
            Properties fetched = new Properties();
            fetched.load(in);
            values.clear();
            values.putAll(fetched);
            return Tasks.forResult(true);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** @return "" when the key is unset */
    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
