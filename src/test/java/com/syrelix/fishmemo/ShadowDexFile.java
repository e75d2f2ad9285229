package com.syrelix.fishmemo;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part that Robolectric lacks: on a device the app's dex file lists its classes, and
 * Sugar ORM reads that list to find its tables. Here the app's classes are files in a folder, so
 * the list is read from there. Registered for every test in robolectric.properties.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        URL url = MyApp.class.getClassLoader().getResource("com/syrelix/fishmemo/MyApp.class");
        File root = new File(url.getPath()).getParentFile().getParentFile().getParentFile().getParentFile();
        List<String> names = new ArrayList<>();
        collect(root, new File(root, "com/syrelix/fishmemo"), names);
        return Collections.enumeration(names);
    }

    private static void collect(File root, File dir, List<String> names) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                collect(root, file, names);
            } else if (file.getName().endsWith(".class")) {
                String path = root.toURI().relativize(file.toURI()).getPath();
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
    }
}
