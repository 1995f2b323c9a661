/*
 * Stand-in for the Evernote Android SDK's FileData, which no registry serves: a Data that holds
 * the given body hash and the file's bytes and size.
 */
package com.evernote.android.edam;

import com.evernote.edam.type.Data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileData extends Data
{
    public FileData(byte[] bodyHash, File file) throws IOException
    {
        byte[] body = Files.readAllBytes(file.toPath());
        setBodyHash(bodyHash);
        setBody(body);
        setSize(body.length);
    }
}
