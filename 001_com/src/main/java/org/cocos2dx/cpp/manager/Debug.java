/*
 * Writes a line to the Android log under the tag "DevLog", prefixed with the name of the method
 * that called Log, so callers never pass their own name. Each overload prints a fresh Throwable's
 * stack trace into an in-memory string, splits it into lines and parses the caller's frame. The
 * String overload drops the " >> value" suffix when given null; the int overload always adds it.
 */
package org.cocos2dx.cpp.manager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class Debug
{
	public static void Log(String value)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    PrintWriter pw = new PrintWriter(baos);
	    Throwable tr = new Throwable();  
	    tr.printStackTrace(pw);            
	    pw.flush();  
	    String stackTrace = baos.toString();
	    pw.close();
	    // skip the exception line and this method's frame to reach the caller's frame
	    StringTokenizer tok = new StringTokenizer( stackTrace, "\n");
	    tok.nextToken(); 
	    tok.nextToken(); 
	    // The third line is the caller's frame, such as "at
	    // org.cocos2dx.cpp.Foo.bar(Foo.java:10)"; a trace with fewer lines makes nextToken throw
	    // NoSuchElementException.
	    String l = tok.nextToken();
	    // Splitting on space, '<' and '(' turns "at org.cocos2dx.cpp.Foo.bar(Foo.java:10)" into
	    // "at" followed by "org.cocos2dx.cpp.Foo.bar", and a constructor frame "Foo.<init>(" into
	    // "Foo.".
	    StringTokenizer tok1= new StringTokenizer( l.trim(), " <(" ); 
	    tok1.nextToken(); 
	    
	    // The name keeps its package and class, so the log reads "org.cocos2dx.cpp.Foo.bar() >>
	    // value".
	    final String methodName = tok1.nextToken();
	    
	    if ( value != null )
	    	Log.i( "DevLog",  methodName + "() >> " + value ) ;
	    else
	    	Log.i( "DevLog",  methodName + "()" ) ;
	}

	public static void Log(int value)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		Throwable tr = new Throwable();
		tr.printStackTrace(pw);
		pw.flush();
		String stackTrace = baos.toString();
		pw.close();
		// skip the exception line and this method's frame to reach the caller's frame
		StringTokenizer tok = new StringTokenizer( stackTrace, "\n");
		tok.nextToken();
		tok.nextToken();
		String l = tok.nextToken();
		StringTokenizer tok1= new StringTokenizer( l.trim(), " <(" );
		tok1.nextToken();

		final String methodName = tok1.nextToken();

		Log.i( "DevLog",  methodName + "() >> " + String.valueOf(value) ) ;
	}
}
