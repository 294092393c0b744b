/*
 * Wraps file-system and preference chores: writing a text file, creating, checking, copying and
 * recursively deleting folders, and reading or writing single values in the app's default
 * SharedPreferences. The helpers that create something (writeFile, createFolder,
 * createFolderReturnFile) also store the resulting absolute path in those preferences under a
 * caller-supplied key, so later code can look the location up with getStringFromSharedPreferences.
 * Every preference call resolves the store again from App.getAppContext(), so that context must be
 * available before any of these helpers run.
 */
package com.zentetia.aplive.aplive.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Utils {

    private final static String TAG = "Utils";

    /**
     * Write contents to provided file and save path to sharedPreferences
     */
    public static boolean writeFile(String key, File folder, String fileName, String contents) {
        // An IOException from opening, writing or closing lands in the catch, returns false and
        // leaves the preference untouched. The path is saved only after the bytes are written and
        // the stream closed.
        try {
            File file = new File(folder, fileName);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                // getBytes() uses the platform default charset, so readers must decode with the
                // same one.
                fos.write(contents.getBytes());
            } finally {
                fos.close();
            }

            Log.d(TAG, "File " + fileName + " written to: " + folder + " with contents: " + contents);
            saveStringToSharedPreferences(key, file.getAbsolutePath());

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Check whether folder exists at path
     */
    public static boolean checkFolderExists(String path, String name) {
        // The trailing slash does not matter to File, so path "/data" and name "clips" give
        // "/data/clips" here and in both create methods.
        File folder = new File(path + "/" + name + "/");
        return folder.exists();
    }

    /**
     * Create folder at path if it doesn't already exist
     */
    public static void createFolder(String path, String name, String type) {
        File folder = new File(path + "/" + name + "/");
        if (!folder.exists()) {
            folder.mkdirs();
            Log.d(type, "New folder created at " + folder.getAbsolutePath());
        } else {
            Log.d(type, "New folder already exists at " + folder.getAbsolutePath());
        }
        // The type argument is both the log tag and the preference key, and the absolute path is
        // stored whether the folder was new or already present.
        Utils.saveStringToSharedPreferences(type, folder.getAbsolutePath());
    }

    /**
     * Create folder at path if it doesn't already exist
     */
    public static File createFolderReturnFile(String path, String name, String type) {
        File folder = new File(path + "/" + name + "/");
        if (!folder.exists()) {
            folder.mkdirs();
            Log.d(type, "New folder created at " + folder.getAbsolutePath());
        } else {
            Log.d(type, "New folder already exists at " + folder.getAbsolutePath());
        }
        Utils.saveStringToSharedPreferences(type, folder.getAbsolutePath());

        return folder;
    }

    /**
     * Copies sourcePath folder to new folder at destPath.
     */
    public static boolean copyFolderToNewFolder(String sourcePath, String destPath) {
        File source = new File(sourcePath);
        File dest = new File(destPath);

        try {
            // copyDirectory creates the destination if needed and merges into it when it already
            // exists; any IOException is logged and reported as false rather than thrown.
            FileUtils.copyDirectory(source, dest);
            Log.d(TAG, "Successfully copied folder " + sourcePath + " to " + destPath);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "Copying folder " + sourcePath + " to new folder " + destPath + " failed with error " + e);
            return false;
        }
    }

    /**
     * Deletes the folder itself after its contents, and also accepts a plain file. Each child is
     * first deleted directly, which succeeds for files and empty folders, then passed to the
     * recursive call, which empties and removes a non-empty folder. For folder A holding file f
     * and non-empty folder B, f goes at once, B's first delete fails, the recursion clears and
     * removes B, and A is deleted last.
     */
    public static void deleteFolderContents(File folder) {
        if (folder.isDirectory()) {
            if (folder.listFiles() != null) {
                // Empty the contents
                for (File file : folder.listFiles()) {
                    file.delete();
                    // Check for nested directory
                    Utils.deleteFolderContents(file);
                }
            }
        }
        folder.delete();
    }

    public static void saveStringToSharedPreferences(String id, String value) {
        // commit() writes synchronously on the calling thread and its boolean result is discarded;
        // each getter below takes the value to return when the id is absent.
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString(id, value).commit();
    }

    public static String getStringFromSharedPreferences(String id, String value) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(id, value);
    }

    public static void saveIntToSharedPreferences(String id, int value) {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putInt(id, value).commit();
    }

    public static int getIntFromSharedPreferences(String id, int value) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getInt(id, value);
    }

    public static void saveLongToSharedPreferences(String id, long value) {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putLong(id, value).commit();
    }

    public static long getLongFromSharedPreferences(String id, long value) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getLong(id, value);
    }

    public static void saveBooleanToSharedPreferences(String id, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putBoolean(id, value).commit();
    }

    public static boolean getBooleanFromSharedPreferences(String id, boolean value) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean(id, value);
    }

    public static void clearAllPreferences() {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().clear().commit();
    }
}
