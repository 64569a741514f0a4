package com.taldatec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Settings of the user, such as search histories and print options, kept in a properties file.
 * The file is the system property "taldatec.userConfig", or ".taldatec.properties" in the user's
 * home directory. An array value is stored as the keys key.0, key.1, ...
 */
public class UserConfigFile {

    /** System property that names the config file. */
    public static final String FILE_PROPERTY = "taldatec.userConfig";

    private File file;
    private Properties properties = new Properties();

    /**
     * Reads the user's config file, if there is one.
     */
    public UserConfigFile() {
        String name = System.getProperty(FILE_PROPERTY);
        file = (name != null) ? new File(name) :
            new File(System.getProperty("user.home"), ".taldatec.properties");
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                properties.load(in);
                in.close();
            }
            catch (IOException iox) {
                System.err.println("Could not read " + file + ": " + iox.getMessage());
            }
        }
    }

    public String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * Returns the values of an array key; empty if it has none.
     */
    public Vector getArray(String key) {
        Vector values = new Vector();
        String value;
        while ((value = properties.getProperty(key + "." + values.size())) != null) {
            values.add(value);
        }
        return values;
    }

    /**
     * Replaces the values of an array key and saves the file.
     */
    public void putArray(String key, Vector values) {
        for (int i = 0; properties.remove(key + "." + i) != null; i++) {
        }
        for (int i = 0; i < values.size(); i++) {
            properties.setProperty(key + "." + i, values.get(i).toString());
        }
        save();
    }

    private void save() {
        try {
            OutputStream out = new FileOutputStream(file);
            properties.store(out, "user settings");
            out.close();
        }
        catch (IOException iox) {
            System.err.println("Could not write " + file + ": " + iox.getMessage());
        }
    }
}
