/*
 * Streams the archive one entry at a time, skipping any entry whose resolved path falls outside
 * the target directory, creating its parent folders, then copying its bytes to a file of the same
 * relative name.
 */
package com.TalviMex.android.Bank.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a directory. _location is joined directly to entry names, so it must
 * end with a separator. unzip() tells whether the whole archive was extracted.
 */
public class Unzip {
    String[] splitString;
    private String _zipFile;
    private String _location;

    public Unzip(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        // Creates the target directory up front so the first entry has somewhere to land.
        _dirChecker(_location);
    }

    public boolean unzip() {
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            BufferedInputStream bufferedIn = new BufferedInputStream(fin);
            ZipInputStream zin = new ZipInputStream(bufferedIn);
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null) {

                // Canonical-path check: an entry named ../x resolves above _location and is
                // skipped without writing anything.
                if (!isInsideLocation(entry.getName())) {
                    continue;
                }

                splitString = entry.getName().split("/");
                // Create every parent directory of the entry, one level at a time
                String parentPath = _location;
                for (int index = 0; index < splitString.length - 1; index++) {

                    parentPath = parentPath + splitString[index] + "/";
                    _dirChecker(parentPath);

                }

                if (entry.isDirectory()) {
                    // Directories are already created above
                } else {
                    FileOutputStream fOut = new FileOutputStream(_location + entry.getName());
                    final byte[] buffer = new byte[2048];
                    BufferedOutputStream out = new BufferedOutputStream(fOut, buffer.length);
                    int count = -1;
                    // read returns -1 at the end of the current entry, not the archive, so this
                    // copies only this entry's bytes.
                    while ((count = zin.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.flush();
                    out.close();
                }
            }

            fin.close();
            bufferedIn.close();
            zin.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Entries written before the exception stay on disk.
            return false;
        }
    }

    private boolean isInsideLocation(String entryName) throws IOException {
        String base = new File(_location).getCanonicalPath();
        String target = new File(_location + entryName).getCanonicalPath();
        // The added separator keeps a sibling such as /d/xy from passing as inside base /d/x; base
        // already ends with one only at a filesystem root.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private static void _dirChecker(String dir) {
        File f = new File(dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
