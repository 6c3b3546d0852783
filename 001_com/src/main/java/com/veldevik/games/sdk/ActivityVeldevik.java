/*
 * Full-screen landscape activity that runs a web sign-in page and reports its outcome to the
 * current Veldevik session. onCreate reads the "url" extra, builds a Plus-enabled Google client
 * above Froyo, and then adds a WebView exposing a "veldevik" bridge, with back and close buttons
 * over it. The page's loginGoogle call connects the client, and isGoogle lets one failure
 * resolution launch, whose reply triggers a reconnect. Each connection sends the account id and
 * name back through resultGoogle(). A result console line, a load error or the close button hands
 * a VeldevikResult to onAuthCodeCompleted and finishes the activity.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class ActivityVeldevik extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TextView.OnEditorActionListener
{
	/**
	 * Start address from the launching intent; null when the "url" extra is missing.
	 */
	private String url;

	/**
	 * Shared by startResolutionForResult and onActivityResult to recognise the reply from the
	 * sign-in resolution.
	 */
	private final int REQUEST_GOOGLE_SIGN_IN = 9000;

	/**
	 * True while a resolution launched by onConnectionFailed is pending. It blocks a second launch
	 * and is cleared when the reply arrives or the launch throws.
	 */
	private boolean isGoogle;
	/**
	 * Stays null on Froyo and below. loginGoogle, onActivityResult and onDestroy check for that.
	 */
	private GoogleApiClient clientGoogle = null;
	private FrameLayout layout = null;
	private VeldevikWebView webView = null;
	/**
	 * Popup created by onCreateWindow. At most one exists at a time, and it is dropped on window
	 * close or when a finishing URL loads.
	 */
	private VeldevikWebView webViewSns = null;
	private ImageButton btBack = null;
	private ImageButton btClose = null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists from API 9, the first level above Froyo.
		if ( android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO )
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );

		LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );

		layout = new FrameLayout( this );
		setContentView( layout, params );

		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN );
		// Black with alpha 0xD9, that is 217 of 255 or about 85% opaque.
		getWindow().setBackgroundDrawable( new ColorDrawable( 0xD9000000 ) );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );

		url = getIntent().getStringExtra("url");

		// On older devices clientGoogle stays null, so loginGoogle does nothing there.
		if ( android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO ) {
			clientGoogle = new GoogleApiClient.Builder( this )
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi( Plus.API )
				.addScope( Plus.SCOPE_PLUS_LOGIN )
				.build();
		}

		// The web view is added first so that the buttons, added later, draw above it in the
		// FrameLayout.
		createWebView();
		createNavigation();
	}

	protected void onApplyThemeResource( Resources.Theme theme, int resid, boolean first )
	{
		super.onApplyThemeResource( theme, resid, first );
		// The true flag forces the no-title fullscreen style over the resolved theme each time a
		// theme resource is applied.
		theme.applyStyle( android.R.style.Theme_NoTitleBar_Fullscreen, true);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Only a successful reply reconnects. In both branches isGoogle is cleared, so a later
		// failure may launch the resolution again.
		if ( requestCode == REQUEST_GOOGLE_SIGN_IN && resultCode == RESULT_OK ) {

			Veldevik.log( "onActivityResult 1" );

			isGoogle = false;

			if ( clientGoogle != null && clientGoogle.isConnected() == false ) {

				clientGoogle.connect();

				Veldevik.log( "onActivityResult 2" );
			}
		}
		else if ( requestCode == REQUEST_GOOGLE_SIGN_IN ) {
			// cancelled: a later failure may send the user through the resolution again
			isGoogle = false;
		}
	}

	private void createWebView()
	{
		LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );

		webView = new VeldevikWebView( this );
		webView.setWebChromeClient( new VeldevikWebChromeClient() );
		webView.setWebViewClient( new VeldevikWebViewClient() );
		webView.setVerticalScrollBarEnabled( false );
		webView.setHorizontalScrollBarEnabled( false );
		webView.addJavascriptInterface( new VeldevikGoogleBridge(), "veldevik" );
		webView.progress.setVisibility( View.VISIBLE );

		layout.addView( webView, params );
		webView.loadUrl( url );	
	}

	private void createNavigation()
	{
		float scale = getResources().getDisplayMetrics().density;
		// Density-scaled margin. At density 1.5 it is (int)(10 + 0.5) = 10 px, and at 3.0 it is
		// (int)(20 + 0.5) = 20 px.
		int padding = (int) (10 * scale / 1.5f + 0.5f);

		LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		params.gravity = Gravity.TOP;
		params.topMargin = params.leftMargin = padding;

		btBack = new ImageButton( this );
		// Resolved by name at run time, so a missing drawable yields id 0 rather than a build
		// error.
		btBack.setBackgroundResource( getResources().getIdentifier( "veldevik_bt_back", "drawable", getPackageName() ) );
		// Stays hidden until a finished page leaves history in the main view.
		btBack.setVisibility( View.INVISIBLE );

		btBack.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if ( webView != null ) {
					webView.goBack();
					// After stepping back, the button hides once no earlier page remains.
					if ( webView.canGoBack() == false ) {
						btBack.setVisibility( View.INVISIBLE );						
					}
				}
			}
		});

		layout.addView( btBack, params);

		params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = params.rightMargin = padding;

		btClose = new ImageButton( this );
		btClose.setBackgroundResource( R.drawable.veldevik_bt_exit );
		btClose.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {

				// Closing reports CANCEL with an empty message before finishing, so the session
				// still gets an outcome.
				Veldevik.getCurrentSession().onAuthCodeCompleted( new VeldevikResult( VeldevikResult.RESULTCODE.CANCEL, ""));
				
				finish();
			}
		});

		layout.addView( btClose, params);		
	}

	public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
	    // Returning false leaves editor actions to their default handling.
	    return false;
	}

	public void onConnectionFailed( ConnectionResult result )
	{ 
		Veldevik.log( "onConnectionFailed 1" );

		webView.requestFocus();

		// The attempt is over, so the spinner is hidden. It is shown again only if a resolution
		// launches.
		if ( webView.progress != null )
			webView.progress.setVisibility( View.INVISIBLE );

		// A failure without a resolution, or one arriving while a resolution is pending, only
		// leaves the spinner hidden.
		if ( !isGoogle && result.hasResolution() ) {

			Veldevik.log( "onConnectionFailed 2" );

			try {
				isGoogle = true;
				result.startResolutionForResult( this, REQUEST_GOOGLE_SIGN_IN );

				if ( webView.progress != null )
					webView.progress.setVisibility( View.VISIBLE );

				Veldevik.log( "onConnectionFailed 3" );
			} catch (IntentSender.SendIntentException e) {
				// If the resolution cannot start, the flag is cleared and connect is retried,
				// which can lead back here for another launch attempt.
				isGoogle = false;
				clientGoogle.connect();
			}
		}
	}    

	public void onConnected( Bundle connectionHint )
	{
		Veldevik.log( "onConnected 1" );

		webView.requestFocus();

		Person person = Plus.PeopleApi.getCurrentPerson( clientGoogle );
		// A null person yields an empty id.
		String strId = person != null ? person.getId() : "";
		String strEmail = Plus.AccountApi.getAccountName(clientGoogle);

		Veldevik.log( "onConnected 2" );

		// Calls the page's resultGoogle(id, email). Both values are escaped so that a quote or
		// backslash cannot close the string literal early.
		webView.loadUrl("javascript:resultGoogle('" + escapeJs( strId ) + "', '" + escapeJs( strEmail ) + "')");
		
		if ( webView.progress != null )
			webView.progress.setVisibility( View.VISIBLE );
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs( String value )
	{
		// String.valueOf turns null into "null". Backslashes are doubled before quotes are
		// escaped, because in the other order the backslash added before each quote would be
		// doubled too. Example: a'b\ becomes a\'b\\.
		return String.valueOf( value ).replace( "\\", "\\\\" ).replace( "'", "\\'" );
	}

	/**
	 * Registered under the name "veldevik", so page script calls veldevik.loginGoogle().
	 */
	class VeldevikGoogleBridge
	{
		public VeldevikGoogleBridge()
		{
		}

		// The page calls this on its bridge thread; the views are touched on the UI thread
		@JavascriptInterface
		public void loginGoogle() {

			runOnUiThread( new Runnable() {
				public void run() {
					if ( clientGoogle != null ) {
						// When not yet connected, the answer comes later through onConnected or
						// onConnectionFailed. When already connected, it is sent at once.
						if ( clientGoogle.isConnected() == false ) {
							clientGoogle.connect();
						} else {
							Person person = Plus.PeopleApi.getCurrentPerson( clientGoogle );
							String strId = person != null ? person.getId() : "";
							String strEmail = Plus.AccountApi.getAccountName(clientGoogle);

							webView.loadUrl("javascript:resultGoogle('" + escapeJs( strId ) + "', '" + escapeJs( strEmail ) + "')");
					
							if ( webView.progress != null )
								webView.progress.setVisibility( View.VISIBLE );
						}
					}
				}
			});
		}
	}

	class VeldevikWebChromeClient extends WebChromeClient
	{
		/**
		 * Replaces any earlier popup with a fresh full-size view over the main one. It passes the
		 * view to WebView through the transport message and returns true to accept the window.
		 */
		public boolean onCreateWindow( WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg )
		{
			LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );

			if ( webViewSns != null ) {
				webView.requestFocus();
				layout.removeView( webViewSns );
				webViewSns = null;
			}

			webViewSns = new VeldevikWebView( ActivityVeldevik.this );
			webViewSns.setVerticalScrollBarEnabled( false );
			webViewSns.setHorizontalScrollBarEnabled( false );
			webViewSns.progress.setVisibility( View.INVISIBLE );
			webViewSns.getSettings().setSupportMultipleWindows( false );
			webViewSns.setWebViewClient( new VeldevikWebViewClient() );
			// The popup uses the plain chrome client, so its console lines never reach the result
			// check in onConsoleMessage.
			webViewSns.setWebChromeClient( new WebChromeClient() );
			webViewSns.requestFocus();
			layout.addView( webViewSns, params );

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView( webViewSns );
			// The new window starts loading only once the message carrying the view is sent.
			resultMsg.sendToTarget();

			// Only the close button is raised above the popup, so the popup covers the back
			// button.
			if ( btClose != null )
				btClose.bringToFront();

			return true;
		}

		public void onCloseWindow( WebView window )
		{
			super.onCloseWindow( window );

			if ( webViewSns != null ) {
				webView.requestFocus();
				layout.removeView( webViewSns );
				webViewSns = null;
			}
		}

		public boolean onConsoleMessage( ConsoleMessage consoleMessage )
		{
			String startsKey = "HIGHBROWRESULT";

			// Result lines start with the 14-character marker that onPageFinished injects.
			// "HIGHBROWRESULTabc" passes "abc" as SUCCESS.
			if ( consoleMessage.message().startsWith( startsKey ) ) {

				String result = consoleMessage.message().substring( startsKey.length() );

				Veldevik.getCurrentSession().onAuthCodeCompleted( new VeldevikResult( VeldevikResult.RESULTCODE.SUCCESS, result ) );

				// finish only schedules the close, so the log line below still runs.
				ActivityVeldevik.this.finish();

				Veldevik.log( "auth result -> " + result );
			}

			return super.onConsoleMessage( consoleMessage );
		}
	}

	class VeldevikWebViewClient extends WebViewClient
	{
		public boolean shouldOverrideUrlLoading(WebView view, String urlString)
		{
			// Any URL containing about:blank loads without touching the spinner or the back
			// button.
			if ( urlString.indexOf( "about:blank" ) != -1 )
				return false;

			if ( view instanceof VeldevikWebView && ((VeldevikWebView)view).progress != null )
				((VeldevikWebView)view).progress.setVisibility( View.VISIBLE );

			if ( btBack != null )
				btBack.setVisibility( View.INVISIBLE );

			Veldevik.log( "auth url loading -> " + urlString );

			// WebViewClient's default returns false, so the view loads the URL itself.
			return super.shouldOverrideUrlLoading(view, urlString);
		}

		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
		{
			try {
				InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
				// getCurrentFocus may be null. That exception and any other are swallowed, and
				// super's response lets the request load normally.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} catch ( Exception e ) {
			}

			return super.shouldInterceptRequest(view, request);
	    }

		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			if ( view instanceof VeldevikWebView && ((VeldevikWebView)view).progress != null )
				((VeldevikWebView)view).progress.setVisibility( View.INVISIBLE );

			// A page whose URL begins with the Google OAuth address shows the spinner again right
			// after it was hidden.
			if ( url.indexOf( "https://accounts.google.com/o/oauth2/auth") == 0 && view instanceof VeldevikWebView && ((VeldevikWebView)view).progress != null )
				((VeldevikWebView)view).progress.setVisibility( View.VISIBLE );

			if ( btBack != null && webView.canGoBack() )
				btBack.setVisibility( View.VISIBLE );
			
			// On a result.php page, injected script logs the marker followed by the body's HTML,
			// and onConsoleMessage turns that into the result.
			if ( url.indexOf( "result.php") != -1 )
				view.loadUrl( "javascript:console.log('HIGHBROWRESULT'+document.getElementsByTagName('body')[0].innerHTML);" );

			String strSms = Veldevik.getCurrentSession().getAuthUrl() + "sms";

			// The session's auth URL followed by "sms", or result.php, returns focus to the main
			// view and removes the popup.
			if ( url.indexOf( strSms.trim() ) != -1 || url.indexOf("result.php") != -1 ) {
				webView.requestFocus();
				layout.removeView( webViewSns );
				webViewSns = null;
			}

			Veldevik.log( "auth url finish -> " + url );
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

			// A null description becomes empty, so the ERROR result always carries a string.
			if ( description == null )
				description = "";

			// Any reported load error ends the flow with ERROR and closes the activity.
			Veldevik.getCurrentSession().onAuthCodeCompleted( new VeldevikResult( VeldevikResult.RESULTCODE.ERROR, description ) );

			ActivityVeldevik.this.finish();
		}
	}

	public void onConnectionSuspended(int cause) { webView.requestFocus(); }

	@Override
	protected void onDestroy()
	{
		// The client is disconnected before the activity is torn down so that no callbacks reach
		// destroyed views.
		if ( clientGoogle != null )
			clientGoogle.disconnect();

		super.onDestroy();
	}
}
