package app.support;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads the stored config text (the file device_config in the app's files folder). start() loads it
 * in the background; load() reads it now. A missing file reads as empty and is not cached.
 */
public class ConfigHolder extends Thread {
    public static final String FILE_NAME = "device_config";
    public static ConfigHolder instance;
    public static final Object instanceLock = new Object();

    private final Context context;
    public String cached;

    public ConfigHolder(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (cached == null) {
                load();
            }
        }
    }

    public synchronized String load() {
        try {
            byte[] bytes = Files.readAllBytes(new File(context.getFilesDir(), FILE_NAME).toPath());
            cached = new String(bytes, StandardCharsets.UTF_8);
            return cached;
        } catch (IOException e) {
            return "";
        }
    }
}
