/*
 * Writes the listed files into one zip archive at _zipFile, copying each through an 80000-byte
 * buffer under an entry named after its last path segment. Any exception is printed and ends the
 * whole run.
 */
package com.TalviMex.android.Bank.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {

  private static final int BUFFER = 80000;
  private String[] _files;
  private String _zipFile;

  public Compress(String[] files, String zipFile) {
    _files = files;
    _zipFile = zipFile;
  }

  public void zip() {
    try
    {
      BufferedInputStream origin = null;
      FileOutputStream dest = new FileOutputStream(_zipFile);
      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
      byte data[] = new byte[BUFFER];

      for(int i = 0; i < _files.length; i++)
      {
        FileInputStream fi = new FileInputStream(_files[i]);
        origin = new BufferedInputStream(fi, BUFFER);
        
        // Keeps only the text after the last "/", so "/data/x/report.txt" becomes "report.txt".
        // Two inputs with the same base name give a repeated entry name, which ZipOutputStream
        // rejects with an exception that ends the run.
        ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
        out.putNextEntry(entry);
        int count;

        while ((count = origin.read(data, 0, BUFFER)) != -1)
        {
          out.write(data, 0, count);
        }
        origin.close();
      }

      out.close();
    } catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
