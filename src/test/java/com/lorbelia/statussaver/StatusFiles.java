package com.lorbelia.statussaver;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The tests' status files, in the emulated external storage's statuses folder. */
final class StatusFiles {

    static File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        folder.mkdirs();
        return folder;
    }

    /** Writes a file holding its own name, modified the given minutes after the epoch. */
    static void put(String name, long minutes) throws IOException {
        File file = new File(folder(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes());
        out.close();
        file.setLastModified(minutes * 60000);
    }

    static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        return names;
    }
}
