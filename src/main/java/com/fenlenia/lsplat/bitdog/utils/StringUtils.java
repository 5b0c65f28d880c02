/*
 * Reads a whole file into memory and returns it as Base64, or null when reading fails.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The bytes of the picture file at path as one line of Base64; null when it can't be read.
     */
    public static String imageToBase64(String path) {
        try {
            // NO_WRAP leaves out the line breaks Base64 would otherwise add, so the result is one
            // line.
            return Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
