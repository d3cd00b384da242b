/*
 * Plain helpers for null-or-empty checks and for reading a whole file into memory through a
 * buffered copy loop.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers for package names, strings and files.
 */
class IoUtil
{
    static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    /** True for null or "". */
    static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** All bytes of the file. */
    static byte[] readFile(File file) throws IOException
    {
        // try-with-resources closes the file even when the copy throws.
        try (InputStream in = new FileInputStream(file))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    /** Writes everything that in holds to out. */
    static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream. out is neither flushed nor closed here, so that
        // is left to the caller.
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
    }
}
