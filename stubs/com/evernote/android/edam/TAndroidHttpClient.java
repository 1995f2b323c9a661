/*
 * Stand-in for the Evernote Android SDK's HTTP Thrift transport, which no registry serves: the
 * served client library's THttpClient that sends the user agent. The system property
 * "evernote.stub.url" (for example http://127.0.0.1:8123) takes the place of the address's
 * scheme and host, so that a run reaches the stand-in service; without it the code's own address
 * is used.
 */
package com.evernote.android.edam;

import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

public class TAndroidHttpClient extends THttpClient
{
    public TAndroidHttpClient(String url, String userAgent, File tempDir) throws TTransportException
    {
        super(redirect(url));
        setCustomHeader("User-Agent", userAgent);
    }

    private static String redirect(String url)
    {
        String base = System.getProperty("evernote.stub.url");
        return (base == null) ? url : base + url.replaceFirst("^[a-z]+://[^/]+", "");
    }
}
