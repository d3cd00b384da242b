package com.renvovia.hooked.chat.books.samsara;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        try (InputStream in = new FileInputStream(file))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
