/*
 * Holds application settings as a process-wide Properties singleton loaded from settings.xml,
 * looked up first in the data storage path and then in the working directory. Loaded entries are
 * copied into the system properties once, at construction. setValue changes a value under the
 * properties lock and notifies that key's listeners. It then has flush write the whole set back on
 * a background thread, always to the data storage path. A file that failed to load marks the
 * instance unreadable, which makes every later flush return without writing.
 */
package com.dx.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class Settings {

    /**
     * Also the lock that orders setValue against flush.
     */
    private Properties properties;
    private static Settings instance;
    /**
     * Listeners per setting key, in registration order; only exact key matches are notified.
     */
    private HashMap<String, List<SettingsListener>> listeners = new HashMap<String, List<SettingsListener>>();
    private boolean unreadable = false;

    private Settings() {
        properties = new Properties();
        File settings = new File(Util.getDataStoragePath(), "settings.xml");
        if(!settings.exists()) {
            settings = new File(Util.getWorkingDirectory(), "settings.xml");
        }
        if(settings.exists()) {
            System.out.printf("Using %s as settings-file\n", settings.getAbsolutePath());
            try {
                properties.loadFromXML(new FileInputStream(settings));
            } catch(IOException e) {
                // the file is kept as it is: flush does not overwrite what could not be read
                unreadable = true;
                ExceptionHandler.handle(e);
            }
        }

        // System properties become the defaults of a new Properties, so loaded keys shadow
        // same-named system ones while the rest stay visible; later setValue calls do not reach
        // the system properties.
        Properties systemProps = new Properties(System.getProperties());
        for(Iterator<Object> i = properties.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            systemProps.setProperty(key, properties.getProperty(key));
        }

        System.setProperties(systemProps);
    }

    private void save() {
        // Each change starts its own thread; flush writes the full current set under the lock, so
        // whichever thread runs last stores the newest values.
        new Thread(new Runnable() {

            public void run() {
                try {
                    flush();
                } catch(IOException e) {
                    ExceptionHandler.handle(e);
                }
            }
        }).start();
    }

    public static void main(String[] args) {
        System.out.println(Settings.getInstance().getValue("yo"));
    }

    /**
     * Adding the same listener twice registers it twice, so it is called twice for each change.
     */
    public void addSettingsListener(String key, SettingsListener listener) {
        List<SettingsListener> listeners = this.listeners.get(key);
        if(listeners == null) {
            listeners = new ArrayList<SettingsListener>();
            this.listeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    /**
     * List.remove drops only the first registration of a listener that was added more than once.
     */
    public void removeSettingsListener(String key, SettingsListener listener) {
        List<SettingsListener> listeners = this.listeners.get(key);
        if(listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs on the setValue caller's thread while the properties lock is held; the old value is
     * null for a key set for the first time.
     */
    private void fireSettingChanged(String key, Object oldValue, Object newValue) {
        List<SettingsListener> listeners = this.listeners.get(key);
        if(listeners != null) {
            for(int i = 0; i < listeners.size(); i++) {
                listeners.get(i).settingChanged(key, oldValue, newValue);
            }
        }
    }

    /**
     * Checks the same two locations as the constructor, though flush only ever writes to the
     * first.
     */
    public static boolean settingsFileExists() {
        return new File(Util.getDataStoragePath(), "settings.xml").exists() ||
                new File(Util.getWorkingDirectory(), "settings.xml").exists();
    }

    /**
     * Rewrites the whole set to the data storage path, so a file first read from the working
     * directory gets a copy there.
     */
    public void flush() throws IOException {
        File settings = new File(Util.getDataStoragePath(), "settings.xml");
        synchronized(properties) {
            if(unreadable) {
                return;
            }
            if(!settings.exists()) {
                settings.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(settings);
            properties.storeToXML(output, "Dette er lagret oppsett");
            output.close();
        }
    }

    /**
     * The first call builds the instance, which also reads the file and replaces the system
     * properties.
     */
    public static Settings getInstance() {
        if(instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public String getValue(String name, String defaultValue) {
        String value = properties.getProperty(name);
        return value != null ? value : defaultValue;
    }

    public String getValue(String name) {
        return getValue(name, null);
    }

    public boolean getValueAsBoolean(String name, boolean defaultValue) {
        // Boolean.valueOf is true only for "true" in any letter case; any other stored text reads
        // as false.
        return Boolean.valueOf(getValue(name, String.valueOf(defaultValue)));
    }

    public int getValueAsInteger(String name, int defaultValue) {
        // The default is turned into text and parsed back; a stored non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(getValue(name, String.valueOf(defaultValue)));
    }

    public void setValue(String name, String value) {
        // A null value makes setProperty throw NullPointerException before listeners are notified
        // or anything is saved.
        synchronized(properties) {
            Object oldValue = properties.get(name);
            properties.setProperty(name, value);

            fireSettingChanged(name, oldValue, value);
        }
        // Saving happens outside the lock and on another thread, so the file can briefly lag
        // behind the in-memory value.
        save();
    }

    public void setValue(String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    public void setValue(String name, int value) {
        setValue(name, String.valueOf(value));
    }
}
