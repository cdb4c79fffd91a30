/*
 * A Lua module around the User Messaging Platform consent flow. invoke pushes a module table whose
 * six functions call private methods on the same object. Because of that, consentInformation and
 * consentRequestParameters are shared between them and each is built only once. init requests a
 * consent update, tells Lua that the request finished, and, if privacy options are required, loads
 * and shows the form and reports the outcome. Because the parameters are built once,
 * setDeviceGeography only takes effect when it is called before init. getConsentString reads
 * stored consent values from the default SharedPreferences.
 */
package plugin.tpngdpr;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import plugin.tpnlibrarybase.LuaCallback;

/** 
 * This plugin implements Google's GDPR consent form (User Messaging Platform) to display it and retrieve its data through the `getConsentString` function.
 * <br><br>
 * <b>Supported Platforms:</b> Android<br>
 * @include plugin.tpngdpr
 */

public class LuaLoader implements JavaFunction
{
	
	private static final String TAG = "PluginTPNGDPR";
	/**
	 * Created lazily by createConsentInformation and reused for the life of this loader.
	 */
	private ConsentInformation consentInformation;
	/**
	 * Set by the first call to createConsentRequestParameters. Later calls leave it unchanged,
	 * even with a different geography.
	 */
	private ConsentRequestParameters consentRequestParameters;

	@SuppressWarnings("unused")
	public LuaLoader() {	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes as lowercase hex, or null if either lookup throws.
	 * For each byte, OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the last
	 * two. For example, 0x0A becomes 0x10A, then "10a", then "0a", so the leading zero survives.
	 */
	private String MD5(String text) {
	   try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] array = md.digest(text.getBytes("UTF-8"));
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < array.length; ++i) {
	          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
	       }
	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	    } catch (UnsupportedEncodingException e) { }
	    return null;
	}
	
	private void createConsentInformation() {
		if(this.consentInformation == null) {
			// Create a ConsentInformation object.
			this.consentInformation = UserMessagingPlatform.getConsentInformation(TPNEnvironment.getActivity().getAppContext());
		}
	}
	
	/**
	 * A deviceGeography of -1 selects parameters without debug settings. Any other value is passed
	 * as the debug geography, and this device's hashed ID is added as a test device.
	 */
	private void createConsentRequestParameters(int deviceGeography, boolean tagForUnderAgeOfConsent) {
		if(this.consentRequestParameters == null) {
			// Create a ConsentRequestParameters object.
			if(deviceGeography == -1) {
				// If it's production, just ignore the test settings
				this.consentRequestParameters = new ConsentRequestParameters
						.Builder()
						.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
						.build();
			} else {
				ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(TPNEnvironment.getActivity().getAppContext())
						.addTestDeviceHashedId(this.getTestDeviceHashedId())
						.setDebugGeography(deviceGeography)
						.build();
				
				this.consentRequestParameters = new ConsentRequestParameters
						.Builder()
						.setConsentDebugSettings(debugSettings)
						.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
						.build();
			}
			
		}
	}
	
	/**
	 * Argument 1 is the preference key. A missing key yields an empty string, and one value is
	 * returned to Lua.
	 */
	private int getConsentString(LuaState L) {
		String key = L.checkString(1);
		
		L.pushString(PreferenceManager.getDefaultSharedPreferences(TPNEnvironment.getActivity().getAppContext()).getString(key, ""));
		
		return 1;
	}
	
	/**
	 * Produces the uppercase hex MD5 of the device's ANDROID_ID.
	 */
	private String getTestDeviceHashedId() {
		String deviceId = Settings.Secure.getString(TPNEnvironment.getActivity().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return this.MD5(deviceId).toUpperCase();
	}
	
	private int init(LuaState L) {
		// Requests a consent info update and, when required, loads and shows the consent form.
		
		final LuaCallback getConsentCallback = LuaCallback.fromLua(L, 1);
		// Both callbacks are taken from arguments 1 and 2 now, because the listeners below run
		// after this method has returned.
		final LuaCallback readyCallback = LuaCallback.fromLua(L, 2);
		
		
		final boolean tagForUnderAgeOfConsent = L.checkBoolean(3);
		// Passing -1 here only matters if setDeviceGeography has not already built the parameters.
		this.createConsentRequestParameters(-1, tagForUnderAgeOfConsent);
		this.createConsentInformation();
		
		// Check if a consent form is available.
		this.consentInformation.requestConsentInfoUpdate(
				TPNEnvironment.getActivity(),
				this.consentRequestParameters,
				() -> {
					// The ready callback is called with true on both the success and the failure
					// path, so Lua always learns that the request has finished.
					readyCallback.invokeWithDirectly(true);
					
					// The form is only loaded when the privacy options status is REQUIRED, the
					// same check that shouldShowPrivacyPolicyButton uses.
					if(this.isGDPRRequired()) {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(TPNEnvironment.getActivity(), loadAndShowError -> {
							if (loadAndShowError != null) {
								// Consent gathering failed.
								Log.d(TAG, String.format("%s: %s",
										loadAndShowError.getErrorCode(),
									loadAndShowError.getMessage()));
								
								// getConsentCallback takes two values, where the first means GDPR
								// applies and the second means an error occurred; a failure
								// reports (false, true).
								getConsentCallback.invokeWithDirectly(false, true);
								return;
							}
							
							// Consent has been gathered.
							if (this.isGDPRApplies()) {
								getConsentCallback.invokeWithDirectly(true, false);
							} else {
								this.consentInformation.reset();
								getConsentCallback.invokeWithDirectly(false, false);
							}
						});
					} else {
						// Consent is not necessary
						getConsentCallback.invokeWithDirectly(false, false);
					}

		            
				},
				requestConsentError -> {
					readyCallback.invokeWithDirectly(true);
					
					// Consent gathering failed.
					Log.d(TAG, String.format("%s: %s",
							requestConsentError.getErrorCode(),
							requestConsentError.getMessage()));
					
					getConsentCallback.invokeWithDirectly(false, true);
				});
		
		return 0;
	}

	
	private boolean isGDPRApplies() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TPNEnvironment.getActivity().getAppContext());
		// When the key is absent, the default of 0 makes this return false.
		return prefs.getInt("IABTCF_gdprApplies", 0) == 1;
	}
	
	private boolean isGDPRRequired() {
		// Creating the object here allows this check to run before init.
		this.createConsentInformation();
		return this.consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}
	
	private int resetConsent(LuaState L) {
		this.createConsentInformation();
		
		// Clears the consent state held by UMP. consentRequestParameters is kept.
		this.consentInformation.reset();
		
		return 0;
	}
	
	private int setDeviceGeography(LuaState L) {
		// Argument 1 is the debug geography and argument 2 is the under-age tag. Both are ignored
		// once the parameters exist, so this must be called before init.
		int deviceGeography = L.checkInteger(1);
		
		final boolean tagForUnderAgeOfConsent = L.checkBoolean(2);
		this.createConsentRequestParameters(deviceGeography, tagForUnderAgeOfConsent);
		return 0;
	}
	
	private int shouldShowPrivacyPolicyButton(LuaState L) {
		L.pushBoolean(this.isGDPRRequired());
		return 1;
	}
	
	private int showPrivacyPolicyPopup(LuaState L) {
		// The form is shown on the UI thread. Errors are only logged, and Lua receives no result
		// from this call.
		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserMessagingPlatform.showPrivacyOptionsForm(TPNEnvironment.getActivity(), formError -> {
					if (formError != null) {
						Log.d(TAG, String.format("%s: %s",
								formError.getErrorCode(),
								formError.getMessage()));
					}
				});
			}
			
		});
		return 0;
	}
	
	@Override
	public int invoke(LuaState L) {
		// Each ModuleFunction calls a private method through LuaLoader.this, so all six share the
		// same consent objects.
		return L.pushModuleTable(new ModuleFunction[] {
				new ModuleFunction("init", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return LuaLoader.this.init(L);
					}
				}),
				new ModuleFunction("showPrivacyPolicyPopup", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return LuaLoader.this.showPrivacyPolicyPopup(L);
					}
				}),
				new ModuleFunction("shouldShowPrivacyPolicyButton", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return LuaLoader.this.shouldShowPrivacyPolicyButton(L);
					}
				}),
				new ModuleFunction("getConsentString", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return LuaLoader.this.getConsentString(L);
					}
				}),
				new ModuleFunction("setDeviceGeography", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return LuaLoader.this.setDeviceGeography(L);
					}
				}),
				new ModuleFunction("resetConsent", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return LuaLoader.this.resetConsent(L);
					}
				})
		});
	}
}
