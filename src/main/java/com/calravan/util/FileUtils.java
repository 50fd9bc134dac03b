package com.calravan.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for mini-app packages: reading manifest.json and unpacking a .mdp (zip) archive.
 */
public class FileUtils {

    public static String readFileToString(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Unpacks every entry of the zip at zipPath under destDir, creating folders as needed.
     * An entry whose path leads outside destDir fails the whole extraction.
     */
    public static void unzipFile(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir).getCanonicalFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName()).getCanonicalFile();
                if (!file.toPath().startsWith(dest.toPath())) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    IOUtils.copy(zip, out);
                }
            }
        }
    }
}
