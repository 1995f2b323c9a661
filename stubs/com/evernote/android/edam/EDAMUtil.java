/*
 * Stand-in for the Evernote Android SDK's EDAMUtil, which no registry serves: the MD5 of a
 * stream and its hex form, as ENML refers to a resource.
 */
package com.evernote.android.edam;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EDAMUtil
{
    public static byte[] hash(InputStream in) throws IOException, NoSuchAlgorithmException
    {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            md5.update(buf, 0, len);
        }
        return md5.digest();
    }

    public static String bytesToHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
