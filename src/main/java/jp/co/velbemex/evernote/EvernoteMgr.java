/*
 * Uploads an image file as a new Evernote note through the Thrift-based EDAM client. init
 * authenticates with an account and password via setupApi, which connects to the user store,
 * checks the client protocol version, authenticates, and builds a note-store client on the user's
 * shard URL, keeping the token and both clients in fields. saveImage must follow a successful
 * init. It hashes the file, wraps it as a resource, builds ENML content that refers to that hash,
 * and calls createNote. Both steps set mLastError to a stage's code before running that stage, so
 * after a failure the code names the stage that threw.
 */
package jp.co.velbemex.evernote;

import android.os.Environment;

import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.FileData;
import com.evernote.android.edam.TAndroidHttpClient;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.UserStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jp.co.velbemex.cammain.AppData;
import jp.co.velbemex.cammain.AppSettings;
import jp.co.ixmetor.tools.ToolDbg;

import com.evernote.thrift.protocol.TBinaryProtocol;

public class EvernoteMgr {
    
    public static final int ERRORCODE_NOERROR = 0;
    public static final int ERRORCODE_UNKNOWN = 1;
    public static final int ERRORCODE_NOTINIT = 30;
    public static final int ERRORCODE_VERSION = 20;
    public static final int ERRORCODE_ACCOUNT = 10;
    public static final int ERRORCODE_HTTP = 130;
    public static final int ERRORCODE_FILEIO = 50;
    public static final int ERRORCODE_RESOURCE = 80;
    public static final int ERRORCODE_CREATENOTE = 70;
    public static final int ERRORCODE_CONTENTS = 100;
    public static final int ERRORCODE_GETNOTE = 110;
    
    
	private UserStore.Client userStore = null;
	private NoteStore.Client noteStore = null;
	private String authToken = null;
	/**
	 * Holds ERRORCODE_UNKNOWN until init or saveImage runs.
	 */
	private int mLastError = ERRORCODE_UNKNOWN;
	private AppData mAppData = null;
	/**
	 * Set only by init; saveImage refuses to run while it is false, even if clients from an
	 * earlier successful init remain in the fields.
	 */
	private boolean mInitApi = false;

	private static final String USER_AGENT = "Velbemex/Preset camera (Android) 1.19";
    private static final String NOTESTORE_URL_BASE = "https://www.evernote.com/edam/note/";
    private static final String USERSTORE_URL = "https://www.evernote.com/edam/user";
	/**
	 * Note content must be an ENML document whose body is wrapped in en-note; this prefix and
	 * NOTE_SUFFIX frame it.
	 */
	private static final String NOTE_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
      "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
      "<en-note>";
    private static final String NOTE_SUFFIX = "</en-note>";
    
    public EvernoteMgr(AppData appdata) {
        mAppData = appdata;
    }
    /**
     * Runs the whole authentication again on each call; a failed retry clears mInitApi even if an
     * earlier call succeeded.
     */
    public boolean init(String account,String pw)
    {
        mLastError = setupApi(account,pw);
        mInitApi = mLastError == ERRORCODE_NOERROR;
        ToolDbg.logout("setupApi - errorcode=" + mLastError);
        return isInitApi();
    }
    public boolean isInitApi() {
        return mInitApi;
    }
    public int getLastError() {
        return mLastError;
    }
    public boolean addTag(String taglistguid,String tagname)
    {
        return false;
    }
    /**
     * Returns true only when createNote returns without throwing. Every exception is caught and
     * logged, leaving mLastError at the stage reached. A non-null itemguid is attached as a tag
     * name.
     */
    public boolean saveImage(String filename,String mime,String title,String itemguid)
    {
        ToolDbg.logout("saveImage " + filename + "  " + mime + "  title=" + title );
        mLastError = ERRORCODE_UNKNOWN;
        boolean ret = false;
        if(!isInitApi()) {
            mLastError = ERRORCODE_NOTINIT;
        } else if(getNoteStore() == null) {
            mLastError = ERRORCODE_NOTINIT;
        } else {
            try {     
                //binary
                ToolDbg.logout("saveImage - stream");
                mLastError = ERRORCODE_FILEIO;
                FileData data;
                // The stream is opened only to compute the hash and is closed right after;
                // FileData is given the File itself for the upload.
                try (InputStream in = new BufferedInputStream(new FileInputStream(filename))) {
                    data = new FileData(EDAMUtil.hash(in),new File(filename));
                }
                
                ToolDbg.logout("saveImage - resource");
                mLastError = ERRORCODE_RESOURCE;
                Resource resource = new Resource();
                resource.setData(data);
                resource.setMime(mime);
                
                // note
                ToolDbg.logout("saveImage - create new note");
                mLastError = ERRORCODE_CREATENOTE;
                Note note = new Note();
                note.setTitle(title);
                note.addToResources(resource);
                if(itemguid != null) note.addToTagNames(itemguid);
            
                // content
                ToolDbg.logout("saveImage - content");
                mLastError = ERRORCODE_CONTENTS;
                // The en-media hash must be the hex of the resource's body hash, so that the note
                // body points at the attached image.
                String content = NOTE_PREFIX + 
                                "<p>Preset camera</p>" +
                                "<en-media type=\"" + mime + "\" hash=\"" + EDAMUtil.bytesToHex(resource.getData().getBodyHash()) + "\"/>" +
                                NOTE_SUFFIX;
                note.setContent(content);
            
                ToolDbg.logout("saveImage - get neww note");
                mLastError = ERRORCODE_GETNOTE;
                getNoteStore().createNote(getAuthToken(), note);
        
                mLastError = ERRORCODE_NOERROR;
                ret = true;
            } catch(Exception e){ 
                ToolDbg.logout("Exception! " +e);
            }
        }           
        ToolDbg.logout("mLastError = " +mLastError);
        ToolDbg.logout("saveImage - end " + ret);
        return ret;
    }
    
    /**
     * 引数のアカウント情報で認証し、ノートストアを準備する
     * @return エラーコード
     */
    private int setupApi(String account,String pw) {
        ToolDbg.logout("setupApi");
        
    	int lasterror = ERRORCODE_HTTP;
		try{
			TAndroidHttpClient userStoreTrans = new TAndroidHttpClient(USERSTORE_URL,USER_AGENT,getTempDir());
			ToolDbg.logout("userStoreTrans=" + userStoreTrans);
			TBinaryProtocol userStoreProt = new TBinaryProtocol(userStoreTrans);
			ToolDbg.logout("userStoreProt=" + userStoreProt);
            setUserStore(new UserStore.Client(userStoreProt, userStoreProt));
			ToolDbg.logout("setUserStore");
			
			
            lasterror = ERRORCODE_VERSION;
			// Sends a client name and the protocol major and minor numbers; false means the
			// service will not accept this client version.
			boolean versionOk = getUserStore().checkVersion("CamApp (Android)", 
			                                                (short) 1, 
			                                                (short) 19);
			ToolDbg.logout("versionOk=" + versionOk);
			
			if(versionOk) {
    			ToolDbg.logout("authenticate->");

	            lasterror = ERRORCODE_ACCOUNT;
    		    AuthenticationResult authResult = null;
			    try {
				    authResult = getUserStore().authenticate(account, pw, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
			    } catch( EDAMUserException e) {
				    return(lasterror);
			    }
                ToolDbg.logout("-");
		    	
		    	// After authentication succeeds, any failure while building the note-store client
		    	// is reported as ERRORCODE_UNKNOWN.
		    	lasterror = ERRORCODE_UNKNOWN;
    			
    		 	User user = authResult.getUser();
    		 	setAuthToken(authResult.getAuthenticationToken());

    		    // The note store is per account shard, so the URL is the base plus the shard id: a
    		    // shard id of s1 gives the base URL followed by s1.
    		    String noteStoreUrl = NOTESTORE_URL_BASE + user.getShardId();
    			ToolDbg.logout("noteStoreUrl=" + noteStoreUrl);

                TAndroidHttpClient noteStoreTrans = new TAndroidHttpClient(noteStoreUrl,USER_AGENT,getTempDir());
    			ToolDbg.logout("noteStoreTrans=" + noteStoreTrans);
                TBinaryProtocol noteStoreProt = new TBinaryProtocol(noteStoreTrans);
                ToolDbg.logout("noteStoreProt=" + noteStoreProt);
                setNoteStore(new NoteStore.Client(noteStoreProt, noteStoreProt));
    			ToolDbg.logout("setNoteStore");

    			lasterror = ERRORCODE_NOERROR;
			}
		}catch(Throwable e){
			return(lasterror);
		}
		return(lasterror);
    }
    
	private UserStore.Client getUserStore(){
		return userStore;
	}
	private void setUserStore(UserStore.Client userStore){
		this.userStore = userStore;
	}
	private NoteStore.Client getNoteStore(){
		return noteStore;
	}
	private void setNoteStore(NoteStore.Client noteStore){
		this.noteStore = noteStore;
	}
	
	private String getAuthToken(){
		return authToken;
	}
	private void setAuthToken(String authToken){
		this.authToken = authToken;
	}
	
	/**
	 * Temporary directory handed to each HTTP transport, placed under external storage at the app
	 * data path.
	 */
	private File getTempDir(){
        return(new File(Environment.getExternalStorageDirectory(),getAppDataPath()));
	}
	private String getAppDataPath(){
	    return(AppSettings.mDataPath_Root + "/" + "presetcam" + "/" + ".files");
	}
    
	
}
