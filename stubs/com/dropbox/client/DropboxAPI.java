/*
 * Stand-in for the old Dropbox Android client (com.dropbox.client.DropboxAPI), which no registry
 * serves. It keeps its accounts, tokens and files in a folder on this machine, named by the system
 * property "dropbox.stub.dir" (default: <tmp>/dropbox-stub):
 *   accounts.properties  user=password, registered by a run or a test
 *   tokens.properties    token key=user and key.secret=secret, issued by authenticate
 *   files/<user>/...     what putFile stores
 * Sign-in is a plain stand-in: it checks the registered user and password, nothing more.
 */
package com.dropbox.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.UUID;

public class DropboxAPI
{
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 3;

    public static class Config
    {
        public String consumerKey;
        public String consumerSecret;
        public String server;
        public String contentServer;
        public int port;
        public int authStatus;
        public String accessTokenKey;
        public String accessTokenSecret;
    }

    public static class Account
    {
        public int httpCode;
        public String httpReason;

        public boolean isError()
        {
            return httpCode != 200;
        }
    }

    private String mUser = null;

    public static File getRoot()
    {
        return new File(System.getProperty("dropbox.stub.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
    }

    private static Properties load(String name) throws IOException
    {
        Properties p = new Properties();
        File f = new File(getRoot(), name);
        if (f.exists()) {
            try (FileInputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    public Config getConfig(Config config, boolean sandbox)
    {
        return new Config();
    }

    public Config authenticate(Config config, String user, String password) throws IOException
    {
        Config c = (config == null) ? new Config() : config;
        String registered = load("accounts.properties").getProperty(String.valueOf(user));
        if (registered != null && registered.equals(password)) {
            Properties tokens = load("tokens.properties");
            c.accessTokenKey = UUID.randomUUID().toString();
            c.accessTokenSecret = UUID.randomUUID().toString();
            tokens.setProperty(c.accessTokenKey, user);
            tokens.setProperty(c.accessTokenKey + ".secret", c.accessTokenSecret);
            getRoot().mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(getRoot(), "tokens.properties"))) {
                tokens.store(out, null);
            }
            c.authStatus = STATUS_SUCCESS;
            mUser = user;
        } else {
            c.authStatus = STATUS_FAILURE;
            mUser = null;
        }
        return c;
    }

    public Config authenticateToken(String key, String secret, Config config)
    {
        Config ret = null;
        try {
            Properties tokens = load("tokens.properties");
            if (key != null && tokens.getProperty(key) != null && tokens.getProperty(key + ".secret", "").equals(secret)) {
                ret = (config == null) ? new Config() : config;
                ret.accessTokenKey = key;
                ret.accessTokenSecret = secret;
                ret.authStatus = STATUS_SUCCESS;
                mUser = tokens.getProperty(key);
            }
        } catch (IOException e) {
        }
        return ret;
    }

    public boolean isAuthenticated()
    {
        return mUser != null;
    }

    public Account accountInfo()
    {
        Account a = new Account();
        a.httpCode = isAuthenticated() ? 200 : 401;
        a.httpReason = isAuthenticated() ? "OK" : "Unauthorized";
        return a;
    }

    public void deauthenticate()
    {
        mUser = null;
    }

    public void putFile(String root, String path, File file) throws IOException
    {
        if (!isAuthenticated()) {
            throw new IOException("not authenticated");
        }
        File dir = new File(new File(new File(getRoot(), "files"), mUser), path);
        dir.mkdirs();
        Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
