/*
 * Static Android helper methods for opening URLs, random numbers, current date fields, free
 * storage space, screen orientation and size, writing streams or byte arrays to files, toasts and
 * resource strings, reachability checks, and numeric rounding and formatting. The only shared
 * state is mRandom, which getRandomInt creates on first use and getPlusOrMinus reuses through it.
 * Several methods chain into one another: getTimeString() calls the six-flag form, showToast(int)
 * resolves its text through getResString, the SD free-space methods take their path from
 * getSdcardPath, and getValueStr(double) picks a format through isDecimalValue. Debug output goes
 * through ToolDbg.logout.
 */
package jp.co.ixmetor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 便利関数集.
 */
public class Tools
{
    /**
     * ランダム用インスタンス.
     */
    public static Random mRandom = null;
	
    /**
     * URL を開く.
     * Androidシステムアプリ経由でブラウザを開く.
     * @param urlstring URL文字列.
     * @return 成功
     */
    public static boolean openURL(Context context, String urlstring)
    {
        Intent intent = new Intent(
        		Intent.ACTION_VIEW, Uri.parse(urlstring) ); 
     
        // Uri.parse does not check the string, and startActivity throws ActivityNotFoundException
        // when nothing can handle the intent, so true only means the call returned without
        // throwing.
        context.startActivity(intent); 
        return true;
    }
   
    /**
     * 近似値を取得する.
     * @param value 元の値.
     * @return 近似値.
     */
    public static int getNearInt( float value )
    {
		// The cast truncates toward zero and d keeps the signed fraction, so exact halves go
		// toward zero: 2.7 gives 3, 2.5 gives 2, -2.7 gives -3 (d is -0.7) and -2.5 gives -2.
		int r = (int)value;
		float d = value - (int)value;
		if( d != 0 )
		{
			if( value > 0 )
			{
				if( d > 0.5 ) r = (int)value + 1;
				else r = (int)value;
			}
			else
			{
				if( d * -1 > 0.5 ) r = (int)value - 1;
				else r = (int)value;
			}
		}
		return r;
    }
    
    /**
     * ランダム値の取得.
     * 整数のランダム値を取得する.
     * @param Max 最大値.
     * @return ランダム値 0 〜 Max-1の範囲.
     */
    public static int getRandomInt( int Max )
    {
    	// Created on the first call and kept for later calls; nextInt throws
    	// IllegalArgumentException when Max is zero or negative.
    	if( mRandom == null ) mRandom = new Random();
    	return mRandom.nextInt( Max );
    }
    
    
    /**
     * プラス・マイナス値の取得.
     * 0の場合は「-1」、それ以外の場合は「1」を返却する.
     * @return プラス・マイナス値.
     */
    public static int getPlusOrMinus()
    {
    	// nextInt(2) yields 0 or 1 with equal chance, so -1 and 1 are equally likely.
    	int n = getRandomInt( 2 );
    	if( n == 0 ) return -1;
    	return 1;
    }

    /**
     * 現在時刻をミリ秒で取得する.
     * @return 1970年1月1日からのミリ秒.
     */
    public static long getTickCount()
	{
		Date data = new Date();
		return data.getTime();
	}
	
    /**
     * 現在の年を取得する.
     * @return 年.
     */
    public static int getYear()
    {
		Date data = new Date();
		// Date.getYear counts from 1900, so the offset gives the calendar year.
		return data.getYear() + 1900;
    }
    
    public static int getMonth()
    {
		Date data = new Date();
		// Date.getMonth is zero-based (0 to 11), so adding 1 gives 1 to 12.
		return data.getMonth() + 1;
    }
    
    public static int getDate()
    {
		Date data = new Date();
		// Date.getDate is the day of the month, already 1-based.
		return data.getDate();
    }
    
    /**
     * 全要素を含む日付文字列.
     * @return 文字列.
     */
    public static String getTimeString()
    {
    	return getTimeString( true, true, true, true, true, true );
    }
    
    /**
     * 日付文字列.
     * 指定した要素で日付文字列を生成する.
     * @param yer 年の要素を含めるか.
     * @param month 月の要素を含めるか.
     * @param day 日の要素を含めるか.
     * @param hour 時の要素を含めるか.
     * @param min 分の要素を含めるか.
     * @param sec 秒の要素を含めるか.
     * @return 文字列.
     */
    public static String getTimeString( boolean yer, boolean month, boolean day,
    		boolean hour, boolean min, boolean sec )
    {
		Date data = new Date();
		String ret;
		ret = "";
		// Fields are joined with no separators or zero padding, so results can be ambiguous: hour
		// 1 with minute 23 and hour 12 with minute 3 both produce "123".
		if( yer ) ret += ( data.getYear() + 1900);
		if( month ) ret += ( data.getMonth() + 1 );
		if( day ) ret += data.getDate();
		if( hour ) ret += data.getHours();
		if( min ) ret += data.getMinutes();
		if( sec ) ret += data.getSeconds();
		return ret;
    }
    
    /**
     * ストレージの空き容量を取得.
     * @return 空き容量(byte).
     */
    public static long getDiskFreeArea()
    {
    	long l = 0;
    	// 空き容量を取得
    	File path = Environment.getDataDirectory(); 
        StatFs stat = new StatFs( path.getPath() );
        // The block count is an int, so the product is done in long to avoid overflow: 1,000,000
        // blocks of 4096 bytes is 4,096,000,000, above the int limit of 2,147,483,647.
        l = stat.getAvailableBlocks() * (long)stat.getBlockSize();
        return l;
    }

    /**
     * ストレージの空き容量を取得(実数).
     * @return 空き容量(byte).
     */
    public static float getDiskFreeAreaF()
    {
    	float l = 0.0f;
    	// 空き容量を取得
    	File path = Environment.getDataDirectory(); 
    	ToolDbg.logout("path="+ path );
        StatFs stat = new StatFs( path.getPath() );
        ToolDbg.logout("stat="+ stat );
        // The float cast happens before the multiplication, so the product is computed in float
        // and large sizes keep only about seven significant digits.
        l = (float)stat.getAvailableBlocks() * stat.getBlockSize();
        return l;
    }
    
    /**
     * SDカードの空き容量を取得する.
     * @return 空き容量(byte).
     */
    public static long getDiskFreeAreaSD()
    {
    	long l = 0;
    	// SDカードのパスを取得する.
    	String pathSd = Tools.getSdcardPath();
    	// When no path is returned the method skips StatFs and reports 0 bytes.
    	if( pathSd != null )
    	{
	    	// 空き容量を取得する.
        	File path = new File( pathSd );
	        StatFs stat = new StatFs( path.getPath() );
	        l = stat.getAvailableBlocks() * (long)stat.getBlockSize();
    	}
    	return l;
    }
    
    /**
     * SDカードの空き容量を取得する.
     * @return 空き容量(byte).
     */
    public static float getDiskFreeAreaSDF()
    {
    	float l = 0;
    	// SDカードのパスを取得する.
    	String pathSd = Tools.getSdcardPath();
    	if( pathSd != null )
    	{
	    	// 空き容量を取得する.
        	File path = new File( pathSd );
	        StatFs stat = new StatFs( path.getPath() );
	        l = (float)stat.getAvailableBlocks() * stat.getBlockSize();
    	}
    	return l;
    }
  
    /**
     * ディスクサイズ文字列を取得する.
     * 適宜単位に変更して取得する.
     * @param size byte単位のサイズ.(float型)
     * @return	単位が付加されたサイズ.
     */
    public static String getDiskSizeString( float size )
    {
    	float divsize = size;
    	final String dimList[] = {
    		"B", "KB", "MB" };
    	int count = 0;
    	while( true )
    	{
    		// Divides by 1024 while the next quotient is at least 1 and a larger unit remains:
    		// 3,500,000 becomes 3417.97 KB and then "3.34 MB"; anything larger stays in MB, so 5
    		// GiB prints as "5120.00 MB".
    		if( divsize / 1024.0f < 1 ) break;
    		if( count >= dimList.length-1 ) break;
    		divsize /= 1024.0f;
    		count++;
    	}
    	// String.format uses the default locale, so the decimal separator can differ between
    	// devices.
    	return String.format(
    		    "%.2f %s", divsize, dimList[ count ] );
    }

    /**
     * SDカードパスを取得する.
     * @return 認識されたSDパスが存在すれば取得.
     */
    public static String getSdcardPath()
    {
    	return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * スクリーンの自動向き変更処理.
     * @param activity	処理対象となるアクティビティ.
     * @param fix	固定するか(true).
     */
    public static void fixOrientation( Activity activity, boolean fix )
    {
		if( fix )
		{
			// Locks to the orientation currently in effect; anything that is not landscape is
			// locked as portrait.
			if ( activity.getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE )
			{
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			}
			else
			{
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
		}
		else
		{
			// UNSPECIFIED hands the choice back to the system, undoing an earlier lock.
			activity.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		}
    }
    
    /**
     * スクリーンサイズの取得.
     * @param activity アクティビティ.
     * @return サイズ(x,y).
     */
    public static Point getScreenSize( Activity activity )
    {
    	// Stays null when the activity, window manager or display is missing or a dimension is not
    	// positive, so callers must check for null.
    	Point pt = null;
    	if( activity != null )
    	{
        	WindowManager windowmanager = (WindowManager)activity.getSystemService(
        		Context.WINDOW_SERVICE );
        	if( windowmanager != null )
        	{
        		Display disp = windowmanager.getDefaultDisplay();
        		if( disp != null )
        		{
            		int width = disp.getWidth();
            		int height = disp.getHeight();
            		if( width > 0 && height > 0 )
            		{
                        pt = new Point();
                        pt.x = width;
                        pt.y = height;
            		}
        		}
        	}
    	}
    	return pt;
    }

    /**
     * 画面の向きを取得する.
     * @param activity
     * @return display回転角度.
     */
    public static int getDisplayOrientation( Activity activity )
	{
		int ret = 0;
		if( activity != null )
		{
			Display d = activity.getWindowManager().getDefaultDisplay();
			// Display.getOrientation returns the rotation constant (0 for the natural
			// orientation), and 0 is also returned when activity is null, so the two cases look
			// the same.
			ret = d.getOrientation();
		}
		return ret;
	}

    
    /**
     * InputStreamからファイル保存.
     * @param filename 出力ファイルパス.
     * @param in InputStream.
     */
    public static boolean inputStreamToFile(
    	final String filename, InputStream in )
    {
    	// Returns true only when at least one byte was written and the output closed without
    	// error; an empty stream gives false, and the input stream is never closed here, so the
    	// caller keeps ownership of it.
    	ToolDbg.logout( "inputStreamToFile" );
    	boolean ret = false;
    	byte[] buffer = null;
    	if( filename != null && in != null )
    	{
    		int writefilesize = 0;
        	buffer = new byte[ 1024 ];
        	
        	ToolDbg.logout( "FileOutputStream ->" );
        	FileOutputStream out;
        	try
        	{
				// If the output cannot be opened, false is returned before anything is read from
				// the input.
				out = new FileOutputStream( filename );
			}
			catch( FileNotFoundException e )
			{
				ToolDbg.logout( "Except! FileOutputStream" );
				buffer = null;
		    	System.gc();
				return ret;
			}
			catch( Exception e )
			{
				ToolDbg.logout( "Except! FileOutputStream" );
				buffer = null;
		    	System.gc();
				return ret;
			}
        	ToolDbg.logout( "---" );
        	ToolDbg.logout( "read -----------------------> " );
        	int readsize;
    		try
    		{
    			do
    			{
					// バッファに読み込む
					readsize = in.read( buffer );
					// The loop stops on the first non-positive count, which covers -1 at end of
					// stream.
					if( readsize > 0 )
					{
						out.write( buffer, 0, readsize );
						writefilesize += readsize;
					}
				}
    			while( readsize > 0 );
    		}
    		catch( Exception e )
    		{
				ToolDbg.logout( "Except! in.read" );
    			// The negative value forces a false result even if earlier chunks were written,
    			// and the partial file stays on disk.
    			writefilesize = -100;
    		}
        	
        	// 書き込みファイルをクローズ
        	ToolDbg.logout( "close----------------------" );
    		try
    		{
    			// Close runs after a read failure too, so the output is released; a failed close
    			// returns false whatever was written.
    			out.close();
    		}
    		catch( Exception e )
    		{
				ToolDbg.logout( "Except! close" );
    			buffer = null;
    	    	System.gc();
    			return ret;
    		}

    		ToolDbg.logout( "writefilesize = " + writefilesize );
    		if( writefilesize > 0 ) ret = true;
    	}
		buffer = null;
    	System.gc();

		return ret;
    }
    
    /**
     * データをファイル書き込みする.
     * @param data 書き込みデータ.
     * @param path ファイルパス.
     * @throws Exception
     */
    public static void dataToFile(
    		final byte[] data, final String path )
    	throws Exception
    {
    	FileOutputStream fos = null;
    	// A null path, or null or empty data, does nothing: no file is created and no exception is
    	// thrown.
    	if( path != null && data != null && data.length > 0 )
    	{
    		try
    		{
    			// A write failure is rethrown by the inner catch, and the outer catch closes the
    			// stream before rethrowing; if opening fails, fos is still null and nothing is
    			// closed.
    			fos = new FileOutputStream( path );
    			try
    			{
	    			// ファイルに書き込む.
	    			fos.write( data );    		    
					// ファイル出力ストリームをクローズ
					fos.close();
	    		}
	    		catch( Exception e )
	    		{
	    			throw e;
	    		}
    		}
    		catch( Exception e )
    		{
    			if( fos != null ) fos.close();
    			throw e;
    		}
    	}
    }
    
    /**
     * アプリケーションディレクトリを取得.
     * @param context Context.
     * @param fname ファイル名.
     * @return アプリ固有の格納ディレクトリ.
     */
    public static String getAppPath( Context context, final String fname )
    {
    	String ret = null;
    	if( context != null )
    	{
        	// A null context gives null; otherwise fname is appended after a "/" as given, with no
        	// check on separators.
        	ret = context.getFilesDir().getAbsolutePath();
        	if( fname != null ) ret += ("/"+fname);
    	}
    	return ret;
    }
    
    /**
     * Toast文字列表示.
     * @param msg 表示文字列.
     * @param context Context.
     */
    public static void showToast(final String msg, Context context)
    {
    	// A null message shows nothing; context is passed to makeText without a check.
    	if( msg != null )
    	{
    		// トーストによる表示
    		Toast.makeText(
    			context, msg, Toast.LENGTH_SHORT
    			).show();
    	}
    }
    
    /**
     * Toast文字列表示.
     * リソース文字列ID指定版.
     * @param resId 文字列のリソースID.
     * @param context Context.
     */
    public static void showToast(int resId, Context context)
    {
    	// If the resource cannot be resolved, getResString returns null and no toast appears.
    	showToast( getResString( resId, context ), context );
    }
    
    /**
     * ディレクトリ情報を取得する.
     * @return 常にnull.
     */
    public static File[] getDirFileList()
    {
    	File[] filelist = (File[])null;
    	return filelist;
    }
    
    /**
     * 文字列リストをコピー(参照コピーではない).
     * @param strlistDst 文字列コピー先.
     * @param strlistSrc 文字列コピー元.
     */
    public static boolean copyStringList(
    		List<String> strlistDst,
    		final List<String> strlistSrc )
    {
    	boolean ret = false;
    	if( strlistDst != null && strlistSrc != null )
    	{
    		// The destination is cleared first; null source elements are skipped, so it can end up
    		// shorter than the source, and passing the same list for both leaves it empty.
    		strlistDst.clear();
    		int num = strlistSrc.size();
    		for( int i = 0; i < num; i++ )
    		{
    			String src = strlistSrc.get( i );
    			if( src != null )
    			{
    				// new String gives each entry its own String instance.
    				String dst = new String( src );
    				strlistDst.add( dst );
    			}
    		}
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * 接続確認.
     * @param ipaddress IPアドレス.
     * @param timeout タイムアウト時間.
     */
    public static boolean ping( final String ipaddress, int timeout )
    {
    	boolean ret = false;
    	if( ipaddress != null )
    	{
	    	try
	    	{
				// getByName accepts host names or address literals; isReachable takes the timeout
				// in milliseconds, and any failure, including an unknown host or a negative
				// timeout, leaves the result false.
				InetAddress address = InetAddress.getByName( ipaddress );
				ret = address.isReachable( timeout );
			}
	    	catch( Exception e )
	    	{
			}
    	}
    	return ret;
    }
    
    /**
     * リソースストリングの取得.
     * @param id リソースID.
     * @param context アプリケーションContext.
     * @return リソースIDに応じたアプリケーション内文字列が返却される.
     */
    public static String getResString( int id, Context context )
    {
    	String ret = null;
    	if( context != null )
    	{
    		try
    		{
	        	Resources res = context.getResources();
	        	// getString throws Resources.NotFoundException for an unknown id, which is caught,
	        	// so null is returned.
	        	if( res != null ) ret = res.getString( id );
    		}
    		catch( Exception e )
    		{
    		}
    	}
    	return ret;
    }

    /**
     * Android APIレベルの取得.
     * @return Android APIレベル.
     */
    public static int getAPILevel()
    {
    	return Build.VERSION.SDK_INT;
    }
    
    /**
     * OSバージョンを取得.
     * @return OSバージョン.
     */
    public static float getOSVer()
    {
    	float ret = 0.0f;
    	int sdk_ver = 0;
    	try
    	{
    		sdk_ver = Build.VERSION.SDK_INT;
    	}
    	catch( Exception e ) {}
    	
    	// Levels 1 to 13 map through the table; any higher level reports 3.3, and 0 (unread) stays
    	// 0.
    	switch( sdk_ver )
    	{
    		case 1: ret = 1.0f; break;
    		case 2: ret = 1.1f; break;
    		case 3: ret = 1.5f; break;
    		case 4: ret = 1.6f; break;
    		case 5: ret = 2.0f; break;
    		case 6: ret = 2.01f; break;
    		case 7: ret = 2.1f; break;
    		case 8: ret = 2.2f; break;
    		case 9: ret = 2.3f; break;
    		case 10: ret = 2.33f; break;
    		case 11: ret = 3.0f; break;
    		case 12: ret = 3.1f; break;
    		case 13: ret = 3.2f; break;
    		default:
    			if( sdk_ver > 0 ) ret = 3.3f;
    			break;
    	}
    	return ret;
    }
    
    /**
     * 小数点値か否か.
     * @param value 値.
     * @return 小数点値の場合 true.
     */
    public static boolean isDecimalValue( double value )
    {
    	// The int cast truncates toward zero, so 2.0 gives false and 2.5 or -2.5 gives true.
    	int numi = (int)value;
    	return (numi==value) ? false : true;
    }
    
    /**
     * 値文字列.
     * 小数点以下がないかぎり、整数で表示.
     * @param value
     * @return
     */
    public static String getValueStr( double value )
    {
    	String ret;
    	// A fractional value keeps one truncated digit, for example 2.56 gives "2.5", while 3.0
    	// gives "3" instead of "3.0".
    	if( isDecimalValue( value ) ) ret = getValueStr( value, -1 );
    	else ret = ""+(int)value;
    	return ret;
    }
    
    /**
     * 小数点以下N桁の文字列を取得する.
     * @param value 値.
     * @param n 小数点以下の桁数を負数で指定(0の場合は整数、正数の場合はnull).
     * @return 文字列.
     */
    public static String getValueStr( double value, int n )
    {
    	String ret = null;
    	String s;
    	if( n < 0 )
    	{
    		double tmp = Math.pow( 10, -n );
    		// Scales, truncates toward zero and divides back: value 1.239 with n = -2 gives 123 /
    		// 100.0, so "1.23", and -1.239 gives "-1.23"; a positive n matches neither branch and
    		// returns null.
    		s = ""+(int)(value*tmp)/tmp;
    		ret = new String( s );
    	}
    	else if( n == 0 )
    	{
    		s = ""+(int)(value);
    		ret = new String( s );
    	}
    	
    	return ret;
    }
    
    /**
     * 小数点以下N桁の値を取得する.
     * @param value 値.
     * @param n 小数点以下の桁数を負数で指定(0の場合は整数).
     * @return 丸めた値.
     */
    public static float getNearValue( float value, int n )
    {
    	float ret = value;
    	if( n <= 0 )
    	{
    		double tmp = Math.pow( 10, -n );
    		// Math.round rounds halves up: 1.25 with n = -1 scales to 12.5, rounds to 13 and gives
    		// 1.3, while -1.25 gives -12 and so -1.2; a positive n returns value unchanged.
    		int r = Math.round( (float)(value*tmp) );
    		ret = (float)( (float)r / tmp );
    	}
    	return ret;
    }

    
    /**
     * 浮動小数点演算の誤差を考慮.
     * @param value 値.
     * @param n 丸めを行う桁数(-2=小数点以下2桁で丸め).
     * @return 修正した値.
     */
    public static double getNearValue( double value, int n )
    {
    	double max, min;
    	
    	double ret = value;
    	double tmp = Math.pow( 10, -n );
    	// For a large positive n the power underflows to 0, and value is returned as is to avoid
    	// dividing by zero.
    	if( tmp == 0 ) return ret;
    	
    	//----------------------------------------
    	// 浮動小数点計算において、誤差が生じた場合を補正する.
    	// 小数点n桁以下を丸めた値と実計算値の差を比較して
    	// 最も近いほうを採用.
    	//----------------------------------------
    	
    	// 小数点n桁以下をきりすて(xxxxx.x xを採用した値算出)
    	max = Math.floor( value* tmp ) / tmp;
    	// 小数点n桁以下を繰り上げ(xxxxx.x yに一でも値があるとxxxxx.x+1)
    	min = Math.ceil( value * tmp ) / tmp;
    	
    	// xxxxx.x xのほうが近い値ならばmax値を正しい値と判断
    	if( Math.abs( max - value ) < Math.abs( min - value ) ) ret = max;
    	else ret = min; // 逆は最小値が正しい
    		
    	// The comparison is also true for -0.0, which becomes +0.0: -0.001 with n = -2 selects the
    	// ceiling -0.0, and this step makes it print as "0.0".
    	if( ret == -0 ) ret = 0;
    	
    	return ret;
    }
    
}
