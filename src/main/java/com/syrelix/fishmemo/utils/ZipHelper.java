package com.syrelix.fishmemo.utils;

import android.os.Environment;

import com.syrelix.fishmemo.MyApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip helper class. zips a folder and unpacks backup archives.
 */
public class ZipHelper {

    private boolean hasRootFolder = false;
    private String rootFolder;

    /**
     * Rejects entry names that resolve outside baseDir after canonicalisation, such as "../x". An
     * entry that resolves to baseDir itself is allowed.
     */
    private static File resolveEntryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    public static void restoreBackup(File zipFile) throws IOException {

        ZipInputStream inputStream = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(zipFile)));

        try {
            byte[] buffer = new byte[8192];

            ZipEntry entry;
            while ((entry = inputStream.getNextEntry()) != null) {
                final File outputFile;
                // An entry with exactly this name is written over the app database file without
                // resolveEntryFile or directory creation. Every other entry goes under the public
                // DCIM folder.
                if (entry.getName().equals("Fishmemo_db.db")) {
                    outputFile = new File(MyApp.getInstance().getRepository().getDB().getPath());
                } else {
                    AppUtils.ensureGalleryDir();

                    outputFile = resolveEntryFile(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), entry
                            .getName());
                    // A directory entry creates itself and a file entry creates its parent, so
                    // entries can come in any order.
                    final File parent = entry.isDirectory() ? outputFile : outputFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + parent
                                .getAbsolutePath());
                    }
                }

                if (!entry.isDirectory()) {
                    final FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    try {
                        int n;
                        // read returns -1 at the end of the current entry, not the archive, so
                        // each file gets only its own bytes. The buffer is reused across entries.
                        while ((n = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, n);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Works like restoreBackup on an already open stream; the caller's stream is closed when done.
     */
    public static void restoreBackupStream(InputStream zipStream) throws IOException {

        ZipInputStream inputStream = new ZipInputStream(zipStream);

        try {
            byte[] buffer = new byte[8192];

            ZipEntry entry;
            while ((entry = inputStream.getNextEntry()) != null) {
                final File outputFile;
                if (entry.getName().equals("Fishmemo_db.db")) {
                    outputFile = new File(MyApp.getInstance().getRepository().getDB().getPath());
                } else {
                    AppUtils.ensureGalleryDir();

                    outputFile = resolveEntryFile(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), entry
                            .getName());
                    final File parent = entry.isDirectory() ? outputFile : outputFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + parent
                                .getAbsolutePath());
                    }
                }

                if (!entry.isDirectory()) {
                    final FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    try {
                        int n;
                        while ((n = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, n);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Adds a file or folder to the zip. Pass true as the last argument
     * to add an empty folder entry.
     *
     * @param parent2      Parent directory of the directory.
     * @param path2        Path of the directory/file.
     * @param zip          Our ZipOutputStream object.
     * @param folderAdding Is used assign true When we give the path of an
     *                     empty folder.
     */
    public void addEntryToZip(String parent2, String path2, ZipOutputStream zip,
                              boolean folderAdding) throws Exception {

        File folder = new File(path2);
        // check the empty folder adding
        if (folderAdding) {

            // A trailing slash marks a directory entry; for example, parent "trips" and folder
            // "day1" give "trips/day1/".
            zip.putNextEntry(new ZipEntry(parent2 + "/" + folder.getName() + "/"));

        } // here we work with folders
        else if (folder.isDirectory()) {

            addFolderToZip(parent2, path2, zip);

        } // here we work with normal files
        else {
            byte[] buf = new byte[1024];
            int len;

            FileInputStream in = new FileInputStream(path2);
            try {
                zip.putNextEntry(new ZipEntry(parent2 + "/" + folder.getName()));

                while ((len = in.read(buf)) > 0) {

                    zip.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * This function is just remove the duplicate code segment. When a folder
     * is passed, this is used.
     *
     * @param strAbsPath Entry path of the parent folder inside the zip
     * @param strZipPath Path of the folder on disk
     * @param zos        ZipOutputStream object
     */
    private void addFolderToZip(String strAbsPath, String strZipPath, ZipOutputStream zos)
            throws Exception {

        File file = new File(strZipPath);

        // An empty folder is still stored as a directory entry, so restore recreates it.
        if (file.list().length == 0)
            addEntryToZip(strAbsPath, strZipPath, zos, true);
        else {

            // With parent "" the folder's own name becomes the prefix: zipping "trips" gives
            // "trips/a.jpg" and "trips/day1/b.jpg".
            for (String fileName : file.list()) {
                if (strAbsPath.equals(""))
                    addEntryToZip(file.getName(), strZipPath + "/" + fileName, zos, false);
                else
                    addEntryToZip(strAbsPath + "/" + file.getName(), strZipPath + "/" + fileName, zos, false);
            }
        }
    }

    /**
     * used to add the given file at the root of the zip file
     *
     * @param strAbsPath: path of the file
     * @param zos         zipoutputstream object
     * @throws Exception
     */
    public void addRootToZip(String strAbsPath, ZipOutputStream zos) throws Exception {

        File folder = new File(strAbsPath);
        byte[] buf = new byte[1024];
        int len;

        FileInputStream in = new FileInputStream(strAbsPath);
        try {
            // Stored at the archive root under its bare name. A root file named Fishmemo_db.db is the
            // entry that restore writes back over the database.
            zos.putNextEntry(new ZipEntry(folder.getName()));

            while ((len = in.read(buf)) > 0) {

                zos.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Used to set the user has added a root folder to the files to be compressed
     *
     * @param rootFolder
     */
    public void setRootFolder(String rootFolder) {
        this.rootFolder = rootFolder;
        // Stays set on this instance for every later zip.
        hasRootFolder = true;
    }

    /**
     * This function creates the zip file.
     *
     * @param strAbsPath Absolute path of the files.
     * @param strZipPath Zip file name with path.
     * @throws Exception
     */
    private void zipToFile(String strAbsPath, String strZipPath) throws Exception {

        FileOutputStream dest = new FileOutputStream(strZipPath);
        ZipOutputStream zos = new ZipOutputStream(dest);
        try {
            // The root file is written before the folder contents.
            if (hasRootFolder) {
                addRootToZip(rootFolder, zos);
            }

            addFolderToZip("", strAbsPath, zos);

            // Clean-up
            zos.flush();
        } finally {
            // Closing finishes the archive and also closes dest.
            zos.close();
        }
    }

    /**
     * This function is for zip files to the given zip file name.
     *
     * @param absolutePath Absolute path of the directory.
     * @param zipPath      Zip file name with path.
     * @return boolean
     */
    public boolean zipFiles(String absolutePath, String zipPath) {
        // True only when no exception occurred; failures are only logged.
        boolean flag = false;

        try {

            DebugLog.debug("Start zipping the given files");

            zipToFile(absolutePath, zipPath);

            flag = true;

            DebugLog.debug("Given files are successfully zipped");

        } catch (Exception E) {

            DebugLog.debug("Some Errors happened during the zip process");
        }

        return flag;
    }
}
