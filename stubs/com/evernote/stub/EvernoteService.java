/*
 * Stand-in for the Evernote service, which can't be had here: Thrift binary over HTTP on loopback
 * with the three calls the app makes, UserStore.checkVersion, UserStore.authenticate and
 * NoteStore.createNote. Sign-in is a plain stand-in: a user and password registered in
 * <dir>/accounts.properties (user=password), else EDAMUserException. Each created note is kept in
 * <dir>/notes/<guid>/: content.enml and one <md5>.bin per resource. <dir> is the system property
 * "evernote.stub.dir" (default: <tmp>/evernote-stub). Any other path answers 200 with no body, so
 * the service can also stand behind the JVM's HTTP proxy setting for the app's network check.
 */
package com.evernote.stub;

import com.evernote.android.edam.EDAMUtil;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.Constants;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class EvernoteService
{
    private final HttpServer mServer;
    private final Map<String, String> mTokens = new HashMap<String, String>();

    private EvernoteService(HttpServer server)
    {
        mServer = server;
    }

    /** Serves on a free loopback port until stop. */
    public static EvernoteService start() throws IOException
    {
        final EvernoteService service = new EvernoteService(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        service.mServer.createContext("/", exchange -> service.handle(exchange));
        service.mServer.start();
        return service;
    }

    /** The address that replaces the app's Evernote address (scheme and host). */
    public String url()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public int port()
    {
        return mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    public static File getRoot()
    {
        return new File(System.getProperty("evernote.stub.dir", new File(System.getProperty("java.io.tmpdir"), "evernote-stub").getPath()));
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        byte[] answer = new byte[0];
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/edam/")) {
            MemoryTransport transport = new MemoryTransport(exchange.getRequestBody());
            try {
                call(new TBinaryProtocol(transport));
            } catch (TException e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            answer = transport.mOut.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private void call(TProtocol prot) throws TException
    {
        TMessage message = prot.readMessageBegin();
        Map<Short, Object> args = readArgs(prot);
        prot.readMessageEnd();
        prot.writeMessageBegin(new TMessage(message.name, TMessageType.REPLY, message.seqid));
        prot.writeStructBegin(new TStruct(message.name + "_result"));
        if ("checkVersion".equals(message.name)) {
            // the client's protocol is served when its major version is this library's and its
            // minor version is not newer
            prot.writeFieldBegin(new TField("success", TType.BOOL, (short) 0));
            prot.writeBool(((Short) args.get((short) 2)) == Constants.EDAM_VERSION_MAJOR
                    && ((Short) args.get((short) 3)) <= Constants.EDAM_VERSION_MINOR);
            prot.writeFieldEnd();
        } else if ("authenticate".equals(message.name)) {
            String user = (String) args.get((short) 1);
            // Only fields 1 and 2, the user and the password, are read here. The Evernote
            // service's authenticate also takes the API consumer key and secret and checks them,
            // but this stub ignores them.
            String registered = load("accounts.properties").getProperty(String.valueOf(user));
            if (registered != null && registered.equals(args.get((short) 2))) {
                String token = UUID.randomUUID().toString();
                synchronized (mTokens) {
                    mTokens.put(token, user);
                }
                User account = new User();
                account.setUsername(user);
                // The shard is fixed here, whereas the Evernote service reports the shard that
                // holds the account.
                account.setShardId("s1");
                AuthenticationResult result = new AuthenticationResult();
                result.setCurrentTime(System.currentTimeMillis());
                result.setAuthenticationToken(token);
                result.setExpiration(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
                result.setUser(account);
                prot.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                result.write(prot);
            } else {
                EDAMUserException refused = new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
                refused.setParameter("password");
                prot.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
                refused.write(prot);
            }
            prot.writeFieldEnd();
        } else if ("createNote".equals(message.name)) {
            Note note = (Note) args.get((short) 2);
            boolean known;
            synchronized (mTokens) {
                known = mTokens.containsKey(args.get((short) 1));
            }
            if (known && note != null) {
                // Only the guid is filled in by this stub. The Evernote service also validates the
                // ENML content and sets fields such as the creation and update times and the
                // update sequence number.
                note.setGuid(UUID.randomUUID().toString());
                keep(note);
                prot.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                note.write(prot);
            } else {
                prot.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
                new EDAMUserException(EDAMErrorCode.AUTH_EXPIRED).write(prot);
            }
            prot.writeFieldEnd();
        }
        // A call other than the three gets an empty result struct here, so a generated Thrift
        // client reports a missing result. A Thrift server would instead answer with an
        // unknown-method TApplicationException.
        prot.writeFieldStop();
        prot.writeStructEnd();
        prot.writeMessageEnd();
    }

    /** The call's arguments by field id: strings as String, shorts as Short, a Note as Note, others skipped. */
    private static Map<Short, Object> readArgs(TProtocol prot) throws TException
    {
        Map<Short, Object> args = new HashMap<Short, Object>();
        prot.readStructBegin();
        while (true) {
            TField field = prot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.type == TType.STRING) {
                args.put(field.id, prot.readString());
            } else if (field.type == TType.I16) {
                args.put(field.id, prot.readI16());
            } else if (field.type == TType.STRUCT) {
                Note note = new Note();
                note.read(prot);
                args.put(field.id, note);
            } else {
                TProtocolUtil.skip(prot, field.type);
            }
            prot.readFieldEnd();
        }
        prot.readStructEnd();
        return args;
    }

    private static void keep(Note note) throws TException
    {
        try {
            File dir = new File(new File(getRoot(), "notes"), note.getGuid());
            dir.mkdirs();
            Files.write(new File(dir, "content.enml").toPath(), note.getContent().getBytes(StandardCharsets.UTF_8));
            if (note.getResources() != null) {
                for (Resource resource : note.getResources()) {
                    byte[] body = resource.getData().getBody();
                    Files.write(new File(dir, EDAMUtil.bytesToHex(EDAMUtil.hash(new java.io.ByteArrayInputStream(body))) + ".bin").toPath(), body);
                }
            }
        } catch (Exception e) {
            throw new TException(e);
        }
    }

    private static Properties load(String name)
    {
        Properties p = new Properties();
        File f = new File(getRoot(), name);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
            }
        }
        return p;
    }

    /** The request body in, the answer collected. */
    private static class MemoryTransport extends TTransport
    {
        private final InputStream mIn;
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        MemoryTransport(InputStream in)
        {
            mIn = in;
        }

        @Override
        public boolean isOpen()
        {
            return true;
        }

        @Override
        public void open()
        {
        }

        @Override
        public void close()
        {
        }

        @Override
        public int read(byte[] buf, int off, int len) throws com.evernote.thrift.transport.TTransportException
        {
            try {
                int n = mIn.read(buf, off, len);
                if (n < 0) {
                    throw new com.evernote.thrift.transport.TTransportException("end of request");
                }
                return n;
            } catch (IOException e) {
                throw new com.evernote.thrift.transport.TTransportException(e);
            }
        }

        @Override
        public void write(byte[] buf, int off, int len)
        {
            mOut.write(buf, off, len);
        }
    }
}
