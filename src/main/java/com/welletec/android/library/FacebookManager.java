/*
 * Bridges native code to the Facebook Android SDK: native code calls the @Keep methods to log in
 * and out, check permissions, run Graph requests and present dialogs, and outcomes return through
 * the static native methods declared first. The single instance comes from getInstance, which also
 * registers a lifecycle actor whose onCreate must run before any request, because it creates
 * m_callbackManager, the access-token tracker and the login callback. Login results flow from
 * activity results through the callback manager to whatever handler m_loginHandler holds at that
 * moment. Token changes seen by the tracker update m_accessToken and complete any login or logout
 * flagged as pending.
 */
package com.welletec.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.welletec.fatapptrunk.lifecycle.LifecycleActor;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	/**
	 * Outcomes go back to native code through these; the request methods below finish by calling
	 * one of clia, cloa, cgp, cder, cdip or cfpr, passing null on success or an error message.
	 */
	native static void				sli();							// setLoggedIn
	native static void				slo();							// setLoggedOut
	native static void				clia(String message);			// completedLoginAttempt
	native static void				cloa(String message);			// completedLogoutAttempt
	native static void				des();
	native static void				css(boolean present,String message,String postId);	// completedStoryShare
	native static void				dis();
	native static void				dif();
	native static void				dir(Bundle bundle);				// didReceiveDialogResult
	native static void				cdip(String message);
	native static void				gprs();							// graphPathRequestStarted
	native static void				gpr(String[] args);
	native static void				gpre();							// graphPathRequestEnded
	native static void				cgp(String message);			// completedGraphPathRequest
	native static void				cder(String message);			// completedDeletionRequest
	native static void				cfpr(boolean present);			// completedFacebookPermissionRequest
	/**
	 * Its result is used as the host part of the app-invite image URL.
	 */
	native static String			grl();
	
    /**
     * Created in the actor's onCreate; login and game-request callbacks are registered on it, so
     * it must exist before any of them.
     */
    CallbackManager				m_callbackManager;
	AccessToken		m_accessToken;
	/**
	 * Only one handler is installed at a time; login, requestReadPermission and
	 * requestPublishPermission each replace it, so a later request takes over the results of an
	 * earlier one still in flight.
	 */
	FacebookCallback<LoginResult>			m_loginHandler;
	private static FacebookManager ms_Instance;
	
	private static final String	gLogTag = "FacebookManager";
	private static boolean		gEnableDebugLogging = false;
	private static boolean		gEnableInfoLogging = false;
	private static boolean		gEnableErrorLogging = false;
	
	/**
	 * Set when a login or logout was started here and its completion should be reported from the
	 * access-token tracker; the tracker clears each one after reporting, and a cancelled or failed
	 * login clears its own.
	 */
	private boolean	mHandlingLoginRequest;
	private boolean	mHandlingLogoutRequest;
	
	/**
	 * Creates the instance on first call and registers its lifecycle actor then, so the actor is
	 * added once per instance.
	 */
	public static FacebookManager getInstance()
	{
		if (ms_Instance == null)
		{
			ms_Instance = new FacebookManager();
			Lifecycle.gActors.addActor(ms_Instance.getLifecycleActor());
		}
		return ms_Instance;
	}
	private LifecycleActor getLifecycleActor()
	{
		return new DefaultLifecycleActor()
		{
			// Kept as fields so onDestroy can stop tracking.
			AccessTokenTracker accessTokenTracker;
			ProfileTracker profileTracker;
			@Override
			public void onCreate(Bundle bundle) {
				m_callbackManager = CallbackManager.Factory.a();
				accessTokenTracker = new AccessTokenTracker() {
					@Override
					protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
						// Runs on every token change, whether or not this class started it.
						boolean wasHandlingLogin = false;
						boolean wasHandlingLogout = false;
						if (currentAccessToken != null) {
							// User is signed in
							if (gEnableDebugLogging) Log.d(gLogTag," SetLoggedIn");
							sli();
							// With a non-null token only the login flag is checked, so a pending
							// logout stays flagged until the token becomes null.
							wasHandlingLogin = mHandlingLoginRequest;
						} else {
							if (gEnableDebugLogging) Log.d(gLogTag," SetLoggedOut");
							slo();
							wasHandlingLogin = mHandlingLoginRequest;
							wasHandlingLogout = mHandlingLogoutRequest;
						}
						// Stored before clia or cloa run, so anything they read through
						// getAccessToken or havePermission already sees the new token.
						m_accessToken = currentAccessToken;
						if (wasHandlingLogin) {
							if (gEnableDebugLogging) Log.d(gLogTag," CompletedLoginAttempt");
							clia(null);
							mHandlingLoginRequest = false;
						}
						if (wasHandlingLogout) {
							if (gEnableDebugLogging) Log.d(gLogTag," CompletedLogoutAttempt");
							cloa(null);
							mHandlingLogoutRequest = false;
						}
					}
				};
				// Seeds m_accessToken so login and logout can branch on it before any tracker
				// change arrives.
				m_accessToken = AccessToken.a();
				profileTracker = new ProfileTracker() {
					@Override
					protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
					}
				};
				
				// Forward login results to whichever handler is currently installed
			    LoginManager.a().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						if (m_loginHandler != null)
							m_loginHandler.onSuccess(loginResult);
					}
					@Override
					public void onCancel() {
						if (m_loginHandler != null)
							m_loginHandler.onCancel();
					}
					@Override
					public void onError(FacebookException exception) {
						if (m_loginHandler != null)
							m_loginHandler.onError(exception);
					}
				});
			}
			@Override
			public void onSaveInstanceState(Bundle bundle) { }
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				// Without this forwarding, callbacks registered on m_callbackManager for login and
				// game requests would never be called.
				m_callbackManager.onActivityResult(requestCode, resultCode, data);
			}
			@Override
			public void onPause() { }
			@Override
			public void onResume() { }
			@Override
			public void onDestroy()
			{
				accessTokenTracker.stopTracking();
				profileTracker.stopTracking();
			}
		};
	}
	private FacebookManager()
	{
	}
	
	/**
	 * Output is gated by gEnableErrorLogging; otherwise the error is dropped silently.
	 */
	protected void					outputErrorDetails(Exception e)
	{
		if (gEnableErrorLogging)
		{
			Log.e(gLogTag,"Failed Request");
			Log.e(gLogTag,"Err message: "+e.getMessage());
			if (e.getLocalizedMessage() != null)
			{
				Log.e(gLogTag,"Localized err: "+e.getLocalizedMessage());
			}
			if (e.getCause() != null)
			{
				Log.e(gLogTag,"Err cause: "+e.getCause());
			}
		}
	}
	protected void					outputErrorDetails(FacebookRequestError fbError)
	{
		if (gEnableErrorLogging)
		{
			Log.e(gLogTag,"Failed Request");
			Log.e(gLogTag,"Err message: "+fbError.f());
			Log.e(gLogTag,"Err code: "+fbError.c()+"."+fbError.d());
			Log.e(gLogTag,"Err category: "+fbError.a());
			Log.e(gLogTag,"Err type: "+fbError.e());
		}
	}
	/**
	 * The bundle passed to dir is empty when results or its a() value is null; otherwise it holds
	 * one "request" entry.
	 */
	protected void					returnDialogResultFromObject(GameRequestDialog.Result results)
	{
		Bundle bundle = new Bundle();
		if (results != null)
		{
			if (results.a() != null)
			{
				bundle.putString("request",results.a());
			}
		}
		dir(bundle);
	}
	/**
	 * For "picture" the value is nested: {"picture":{"data":{"url":"u"}}} gives "u". A missing key
	 * or a wrong type gives "" instead of an exception.
	 */
	private String					extractValueInColumn(JSONObject json,String column)
	{
		try
		{
			if (column.equals("picture"))
			{
				return json.getJSONObject(column).getJSONObject("data").getString("url");
			}
			else
			{
				return json.getString(column);
			}
		}
		catch (JSONException e) { }
		return "";
	}
	private void					extractValuesByColumnIntoArray(String[] output,JSONObject json,String[] columns)
	{
		for (int idx=0;idx<columns.length;idx++)
		{
			output[idx] = extractValueInColumn(json,columns[idx]);
		}
	}	
	/**
	 * Delivers rows to native code as gprs, then one gpr per row, then gpre. A null jsonData sends
	 * none of these, though the caller still reports cgp.
	 */
	protected void					returnGraphPathResult(JSONObject jsonData,String[] columns) throws JSONException{
		if (gEnableDebugLogging) Log.i(gLogTag,"GraphPath Request Success");
		if (jsonData != null){
			gprs();
			try
			{
				// Rows lacking the first column are skipped: with columns {"id","name"}, a row
				// {"name":"A"} throws at the getString check and no gpr is sent for it.
				String primaryColumnName = columns[0];
				// Allocated once and refilled for each row, so every gpr call receives the same
				// array object with new contents.
				String[] results = new String[columns.length];
				if (jsonData.has("data")) {
					JSONArray array = jsonData.getJSONArray("data");
					int length = array.length();
					if (gEnableDebugLogging) Log.i(gLogTag,"Facebook returned "+length+" rows...");
					for (int idx=0;idx<length;++idx) {
						try
						{
							JSONObject json = array.getJSONObject(idx);
							json.getString(primaryColumnName);
							extractValuesByColumnIntoArray(results,json,columns);
							gpr(results);
						}
						catch (JSONException e) { }
					}
				}else{
					// A response without a "data" array is treated as a single row.
					try
					{
						JSONObject json = jsonData;
						json.getString(primaryColumnName);
						extractValuesByColumnIntoArray(results,json,columns);
						gpr(results);
					}
					catch (JSONException e) { }
				}
			}
			finally
			{
				// In finally so native code always gets gpre after gprs, even when a row loop
				// throws.
				gpre();
			}
		}
	}
	/**
	 * facebookConfig needs at least three entries in this order: story share link, app link URL,
	 * app link image path. presentDialog's story and appinvite branches rely on these having been
	 * set.
	 */
	@Keep protected void	setConfigStrings(String appNamespace,String[] facebookConfig)
	{
		mAppNamespace = appNamespace;
		mFacebookStoryShareLink = facebookConfig[0];
		mFacebookAppLinkURL = facebookConfig[1];
		mFacebookAppLinkImage = facebookConfig[2];
	}
	
	/**
	 * Three cases. With a token: sli and clia at once. Without a token and silent: slo and clia at
	 * once. Otherwise a login is started and completion is reported later.
	 */
	@Keep protected void	login(boolean silent)
	{
		if (gEnableDebugLogging)
		{
			Log.d(gLogTag,"login, silent? "+silent);
		}
		if (m_accessToken == null)
		{
			if (!silent)
			{
				// Set before starting the login so the tracker reports clia when the new token
				// arrives.
				mHandlingLoginRequest = true;
				if (gEnableDebugLogging)
				{
					Log.d(gLogTag,"attempting to open session with read permissions");
				}
				// onSuccess only logs, because the tracker reports completion when the token
				// changes. Cancel and error report here and clear the flag so the tracker won't
				// report a second time.
				m_loginHandler = new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						if (gEnableDebugLogging)
						{
							Log.d(gLogTag,"  permissions "+loginResult.a());
						}
					}
					@Override
					public void onCancel() {
						if (gEnableDebugLogging) Log.d(gLogTag," CompletedLoginAttempt(cancelled)");
						// This is a little naughty as the login wasn't actually completed...
						clia(null);
						mHandlingLoginRequest = false;
					}
					@Override
					public void onError(FacebookException exception) {
						outputErrorDetails(exception);
						if (gEnableDebugLogging) Log.d(gLogTag," CompletedLoginAttempt(error)");
						String errorString = exception.getLocalizedMessage();
						clia(errorString);
						mHandlingLoginRequest = false;
					}
				};
				// Its outcome reaches m_loginHandler through the callback registered in onCreate.
				LoginManager.a().a(Gateway.getActivity(), Arrays.asList("public_profile", "user_friends"));
			}
			else
			{
				if (gEnableDebugLogging) Log.d(gLogTag," SetLoggedOut(silent)");
				if (gEnableDebugLogging) Log.d(gLogTag," CompletedLoginAttempt(silent)");
				slo();
				clia(null);
			}
		}
		else
		{
			if (gEnableDebugLogging) Log.d(gLogTag," SetLoggedIn(already-logged-in)");
			if (gEnableDebugLogging) Log.d(gLogTag," CompletedLoginAttempt(already-logged-in)");
			sli();
			clia(null);
		}
	}
	/**
	 * Without a token, completion is reported at once. Otherwise the flag is set and cloa comes
	 * from the tracker once the token becomes null.
	 */
	@Keep protected void	logout()
	{
		if (gEnableDebugLogging) Log.d(gLogTag,"logout");
		if (m_accessToken == null)
		{
			if (gEnableDebugLogging) Log.d(gLogTag," SetLoggedOut(already-logged-out)");
			if (gEnableDebugLogging) Log.d(gLogTag," CompletedLogoutAttempt(already-logged-out)");
			slo();
			cloa(null);
		}
		else
		{
			mHandlingLogoutRequest = true;
			if (gEnableDebugLogging) Log.d(gLogTag,"logout: logOut()");
			LoginManager.a().b();
		}
	}
	@Keep protected boolean	handleOpenURL(String url,String sourceApplication)
	{
		return false;
	}
	/**
	 * Reads the "com.facebook.sdk.ApplicationId" meta-data from the manifest; returns "" if the
	 * package can't be found.
	 */
	@Keep protected String	getAppID()
	{
        Context context = Lifecycle.gApplicationContext;
        String packageName = context.getPackageName();
        ApplicationInfo ai;
        try {
			ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return ai.metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ("");
	}
	/**
	 * Joins the entries of m_accessToken.f() with a trailing space each, e.g.
	 * {"email","public_profile"} gives "email public_profile " in the set's iteration order.
	 */
	@Keep protected String	getPermissions()
	{
        Set<String> permissions = m_accessToken.f();
        StringBuilder result = new StringBuilder();
        for (String permission : permissions) {
        	result.append(permission);
        	result.append(" ");
        }
		return (result.toString());
	}
	@Keep protected String	getAccessToken()
	{
        if (m_accessToken != null)
        {
        	return (m_accessToken.d());
        }
        return null;
	}
	/**
	 * Without a token, cgp("No access token") is sent at once and no request is made.
	 */
	@Keep protected void	startGraphPathRequest(final String[] columns,String path)
	{
		if (m_accessToken != null)
		{

	        Bundle param = new Bundle();
	        if (columns.length > 0)
	        {
	        	StringBuilder fields = new StringBuilder();
	        	
	        	// Add all fields
	        	// For the picture tag we can add on ".type(large)" to extend this to a larger size
	        	fields.append(columns[0]);
	        	// The loop starts at 1, so only later columns get the suffix:
	        	// {"id","name","picture"} gives "id,name,picture.type(large)", while a leading
	        	// "picture" stays plain.
	        	for (int idx=1;idx<columns.length;++idx)
	        	{
		        	fields.append(",");
	        		fields.append(columns[idx]);
	        		
	        		if (columns[idx].equals("picture"))
	        		{
	        			fields.append(".type(large)");
	        		}
	        	}
	        	param.putString("fields",fields.toString());
	        }
			GraphRequest request = GraphRequest.b(
					m_accessToken, path,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							String errorCode = null;
							if (response.a() != null)
							{
								outputErrorDetails(response.a()); 
								errorCode = response.a().f();
							}
							else
							{
								if (gEnableDebugLogging) Log.i(gLogTag,"Response: "+response);
								/* handle the result */
								try
								{
									returnGraphPathResult(response.b(),columns);
								}
								catch (JSONException e)
								{
									errorCode = e.getLocalizedMessage();
								}
							}
							// Sent once per response: null on success, the error's f() value for a
							// Graph error, or the JSON exception's message.
							cgp(errorCode);
						}
					});
			// The fields string goes in only when columns is non-empty; otherwise the bundle is
			// sent empty.
			request.a(param);
			request.j();
		}
		else
		{
			cgp("No access token");
		}
	}
	/**
	 * The request is made only when m_accessToken.f() contains "publish_actions". Otherwise cder
	 * reports the missing token or the missing permission.
	 */
	@Keep protected void	startDeletionRequest(String path)
	{
		if ((m_accessToken != null) && m_accessToken.f().contains("publish_actions")) {
			/* make the API call */
			GraphRequest request = GraphRequest.a(
					m_accessToken,
					path,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							String errorCode = null;
							if (response.a() != null)
							{
								outputErrorDetails(response.a()); 
								errorCode = response.a().f();
							}
							else
							{
								if (gEnableDebugLogging) Log.i(gLogTag,"Response: "+response);
								/* handle the result */
								des();
							}
							// After des() on success, cder(null) follows; on a Graph error only
							// cder is sent, with the error's f() value.
							cder(errorCode);
						}
					});
			request.j();
		}
		else if (m_accessToken == null)
		{
			cder("No access token");
		}
		else
		{
			cder("Permissions not granted: publish_actions");
		}
	}
	
	private String mAppNamespace;
	private String mFacebookStoryShareLink;
	private String mFacebookAppLinkURL;
	private String mFacebookAppLinkImage;
	
	/**
	 * Dispatches on actionType. A null actionType does nothing and reports nothing.
	 */
	@Keep protected void	presentDialog(final String actionType,final String objectID,final Bundle bundle)
	{
		if (actionType != null)
		{
			if (actionType.equals("feed"))
			{
			}
			else if (actionType.equals("request"))
			{
				// When GameRequestDialog.d() is false, no dialog is built and cdip reports the
				// failure.
				if (GameRequestDialog.d()) {
					GameRequestDialog dialog = new GameRequestDialog(Lifecycle.gActivity);
					
					GameRequestContent.Builder builder = new GameRequestContent.Builder();
					builder.a(objectID);
					// "title" and "objectId" in the bundle are optional; objectID is always passed
					// to the builder.
					if (bundle.containsKey("title"))
					{
						builder.b(bundle.getString("title"));
					}
					builder.a(GameRequestContent.Filters.APP_USERS);
					builder.a(GameRequestContent.ActionType.ASKFOR);
					if (bundle.containsKey("objectId"))
					{
						builder.c(bundle.getString("objectId"));
					}
					// Success sends the dialog result through dir and then cdip(null); cancel
					// sends dis and then cdip(null); error sends only cdip with the message.
					dialog.registerCallback(m_callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							returnDialogResultFromObject(result);
							cdip(null);
						}
						@Override
						public void onCancel() {
							dis();
							cdip(null);
						}
						@Override
						public void onError(FacebookException error) {
							cdip(error.getLocalizedMessage());
						}
					});
					dialog.a(builder.a());
				}
				else
				{
					cdip("Can not show game request dialog");
				}
			}
			else if (actionType.equals("story"))
			{
				// Prefixes the namespace from setConfigStrings, e.g. namespace "game" with
				// storyObject "level" gives "game:level", and storyAction "beat" later gives
				// "game:beat".
				String fullAction = mAppNamespace+":"+bundle.getString("storyObject");
				ShareOpenGraphObject.Builder properties = new ShareOpenGraphObject.Builder();
				properties.a("og:title", bundle.getString("name") );
				properties.a("og:type", fullAction );
				properties.a("og:description", bundle.getString("description") );
				properties.a("og:url", mFacebookStoryShareLink );
				// The image is optional; when present, its string is parsed as a Uri for the
				// photo.
				if (bundle.containsKey("image"))
				{
					SharePhoto sharephoto = new SharePhoto.Builder().a(Uri.parse(bundle.getString("image"))).a(false).c();
					properties.a("og:image", sharephoto );
				}
				 
				ShareOpenGraphObject shareopgobject = properties.a();
				
				// Action, the object and flags
				fullAction = mAppNamespace+":"+bundle.getString("storyAction");
				ShareOpenGraphAction.Builder actionbuilder = new ShareOpenGraphAction.Builder()
					.a(fullAction)
					.a(bundle.getString("storyObject"),shareopgobject);
				
				actionbuilder.a("fb:explicitly_shared", true);
				ShareOpenGraphAction shareopgaction = actionbuilder.a();
					
				ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
					.a(bundle.getString("storyObject"))
					.a(shareopgaction)
					.a();
				
				// Shared through ShareApi rather than a dialog. Cancel and success call css before
				// cdip(null), with success also passing result.a(); error sends only cdip.
				ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onCancel() {
						css(false,null,null);
						cdip(null);
					}

					@Override
					public void onError(FacebookException error) {
						cdip(error.getLocalizedMessage());
					}

					@Override
					public void onSuccess(Sharer.Result result) {
						css(false,null,result.a());
						cdip(null);
					}
				});
			}
			else if (actionType.equals("appinvite"))
			{
				if (AppInviteDialog.d())
				{
					AppInviteContent content = new AppInviteContent.Builder()
							.a(mFacebookAppLinkURL)
							.b("https://"+grl()+"/"+mFacebookAppLinkImage)
							.a();
						AppInviteDialog.show(Lifecycle.gActivity, content);
				}
				else
				{
					cdip("Can not app invite dialog");
				}
			}
			else
			{
				// Any other non-null type is reported as an error through cdip.
				cdip("Error in PresentDialog: type not recognised.");
			}
		}
	}

	/**
	 * Checks the set from m_accessToken.f(); false when there is no token.
	 */
	@Keep protected boolean havePermission(String permission)
	{
		if (m_accessToken != null) {
			Set<String> permissions = m_accessToken.f();
			return permissions.contains(permission);
		}
		return false;
	}
	/**
	 * Same as havePermission but checks the set from m_accessToken.g().
	 */
	@Keep protected boolean deniedPermission(String permission)
	{
		if (m_accessToken != null) {
			Set<String> permissions = m_accessToken.g();
			return permissions.contains(permission);
		}
		return false;
	}

	/**
	 * Replaces m_loginHandler, so cfpr(true) on success and cfpr(false) on cancel or error. Login
	 * flags are untouched, and the tracker may still send sli if the token changes.
	 */
	@Keep protected void requestReadPermission(String permission)
	{
		/* read permissions */
		m_loginHandler = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				cfpr(true);
			}
			@Override
			public void onCancel() {
				cfpr(false);
			}
			@Override
			public void onError(FacebookException exception) {
				cfpr(false);
			}
		};
		LoginManager.a().a(Lifecycle.gActivity, Arrays.asList(permission));
	}
	/**
	 * Installs a handler that reports nothing through cfpr or any other native call for any
	 * outcome.
	 */
	@Keep protected void	requestPublishPermission(String permission)
	{
		/* publish permissions */
		m_loginHandler = new FacebookCallback<LoginResult>() {
			@Override
			public void onCancel() { }
			@Override
			public void onError(FacebookException e) { }
			@Override
			public void onSuccess(LoginResult result) { }
		};
		LoginManager.a().b(Lifecycle.gActivity, Arrays.asList(permission));
	}
}
