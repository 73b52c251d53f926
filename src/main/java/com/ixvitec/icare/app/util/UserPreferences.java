/*
 * Stores and reads the user's login and push-service credentials, height, weight, age and a
 * serialized user object in the private "configs" SharedPreferences file. Each setter passes its
 * value through DES3Utils.encode before writing, and each getter passes the stored text through
 * DES3Utils.decode. Every method reopens the file through openPreferences and overwrites the
 * shared static sharedPreferences and editor fields, so neither field keeps anything a caller can
 * rely on between calls. Setters and the clear methods catch and print exceptions, while getters
 * declare throws Exception and pass failures to the caller.
 */
package com.ixvitec.icare.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class UserPreferences {

	private static final String PREF_FILE_CONFIG = "configs";

	/**
	 * Written by clearUser and clear, and returned by getString for an absent key; it is stored
	 * as-is, not encoded, so getters hand this raw default to DES3Utils.decode.
	 */
	private static final String PREF_VALUE_CONFIG_DEFAULT = "";
	/**
	 * Stored key names; changing any of them leaves values already saved under the old name
	 * unreachable, because getString then returns the default.
	 */
	private static final String PREF_KEY_CONFIG_USERNAME = "SDRUDY67jsuw7ui8d";
	private static final String PREF_KEY_CONFIG_PASSWORD = "BXKWQA77htys2re3s";
	private static final String PREF_KEY_CONFIG_USER = "KJSWSQ12rtkt9ik8z";
	private static final String PREF_KEY_CONFIG_JGPUSH_USERNAME = "VDFJDR17isbw7sx8a";
	private static final String PREF_KEY_CONFIG_JGPUSH_PASSWORD = "BCSVQZ72helo2vf3s";

	private static final String PREF_KEY_CONFIG_HEIGHT = "NCEQQT80vbbv0sf5y";
	private static final String PREF_KEY_CONFIG_WEIGHT = "RFSVQZ45cvol1vn3q";
	private static final String PREF_KEY_CONFIG_AGE = "GCSESZ35cbmo3bn6t";

	private static final String BYTES_SHIFTED = "BYTES_SHIFTED_LY";

	/**
	 * Reassigned by every method, so it only holds the most recent openPreferences result.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * Reassigned by every setter, clearUser and clear; the getters never touch it.
	 */
	private static SharedPreferences.Editor editor = null;

	/**
	 * Opens the file in MODE_PRIVATE and also caches it in sharedPreferences; callers assign the
	 * returned value to that same field again.
	 */
	private static SharedPreferences openPreferences(
			final Context context, final String prefFileName) {
		return sharedPreferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
	}

	/**
	 * Exceptions from encoding are printed and swallowed, and the boolean returned by commit is
	 * ignored, so the caller cannot tell whether the value was stored.
	 */
	public static final void setUsername(Context mContext, String username){

		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			String encryptionUsername = DES3Utils.encode(username);

			editor.putString(PREF_KEY_CONFIG_USERNAME, encryptionUsername).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Same encode-and-commit path as setUsername, under the password key.
	 */
	public static final void setUserPassword(Context mContext, String password){

		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			String encryptionPassword = DES3Utils.encode(password);

			editor.putString(PREF_KEY_CONFIG_PASSWORD, encryptionPassword).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static final void setJGPushUsername(Context mContext, String username){

		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			String encryptionUsername = DES3Utils.encode(username);

			editor.putString(PREF_KEY_CONFIG_JGPUSH_USERNAME, encryptionUsername).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Height, weight and age are kept as strings and encoded like the credentials, so callers
	 * parse the values that the getters return.
	 */
	public static final void setUerHeight(Context mContext, String height){
		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			String encryptionHeight = DES3Utils.encode(height);

			editor.putString(PREF_KEY_CONFIG_HEIGHT, encryptionHeight).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static final void setUserWeight(Context mContext, String weight){

		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			String encryptionWeight = DES3Utils.encode(weight);

			editor.putString(PREF_KEY_CONFIG_WEIGHT, encryptionWeight).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void setUserAge(Context mContext, String age){

		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			String encryptionAge = DES3Utils.encode(age);

			editor.putString(PREF_KEY_CONFIG_AGE, encryptionAge).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static final void setJGPushPassword(Context mContext, String password){

		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			String encryptionPassword = DES3Utils.encode(password);

			editor.putString(PREF_KEY_CONFIG_JGPUSH_PASSWORD, encryptionPassword).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The object and everything it references must be Serializable; otherwise writeObject throws,
	 * the exception is printed and nothing is stored.
	 */
	public static final void setUser(Context mContext, Object object){
		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			ByteArrayOutputStream baos  = new ByteArrayOutputStream();
			ObjectOutputStream oos = new  ObjectOutputStream(baos);
			oos.writeObject(object);

			// Base64.DEFAULT output is ASCII, so the default charset used by new String leaves it
			// unchanged; getUser reverses this step with getBytes and Base64.decode.
			String objectStr = new String (Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			// Layer order is serialize, then Base64, then DES3Utils.encode, and getUser must undo
			// the layers in exactly the reverse order.
			String objectEncryption = DES3Utils.encode(objectStr);

			editor.putString(PREF_KEY_CONFIG_USER, objectEncryption).commit();

			oos.close();
			baos.close();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reverses setUser: DES3Utils.decode, Base64 decode, then readObject, and the caller casts the
	 * result. Any exception from these steps, including a stored value that no longer
	 * deserializes, reaches the caller.
	 */
	public static final Object getUser(Context mContext) throws Exception{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

			String objectEncryption = sharedPreferences.getString(PREF_KEY_CONFIG_USER, PREF_VALUE_CONFIG_DEFAULT);

			String decryptionUser = DES3Utils.decode(objectEncryption);
			byte[]  objBytes = Base64.decode(decryptionUser.getBytes(), Base64.DEFAULT);

			ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			Object obj = ois.readObject();

			bais.close();
			ois.close();

			return obj;

	}

	/**
	 * Returns the decoded stored text, and a key that was never set or was cleared sends the
	 * unencoded default to DES3Utils.decode.
	 */
	public static final String getUsername(Context mContext) throws Exception{

		sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

		String username = sharedPreferences.getString(PREF_KEY_CONFIG_USERNAME, PREF_VALUE_CONFIG_DEFAULT);

		return DES3Utils.decode(username);

	}

	public static  String getUserPassword(Context mContext) throws Exception{
		sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

		String password = sharedPreferences.getString(PREF_KEY_CONFIG_PASSWORD, PREF_VALUE_CONFIG_DEFAULT);


		return DES3Utils.decode(password);
	}

	public static final String getJGPushUsername(Context mContext) throws Exception{

		sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

		String username = sharedPreferences.getString(PREF_KEY_CONFIG_JGPUSH_USERNAME, PREF_VALUE_CONFIG_DEFAULT);

		return DES3Utils.decode(username);

	}

	public static String getJGPushPassword(Context mContext) throws Exception{
		sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

		String password = sharedPreferences.getString(PREF_KEY_CONFIG_JGPUSH_PASSWORD, PREF_VALUE_CONFIG_DEFAULT);

		return DES3Utils.decode(password);
	}


	public static final String getUserHeight(Context mContext) throws Exception{
		sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

		String height = sharedPreferences.getString(PREF_KEY_CONFIG_HEIGHT, PREF_VALUE_CONFIG_DEFAULT);

		return DES3Utils.decode(height);
	}

	public static final String getUserWeight(Context mContext) throws Exception{
		sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

		String weight = sharedPreferences.getString(PREF_KEY_CONFIG_WEIGHT, PREF_VALUE_CONFIG_DEFAULT);

		return DES3Utils.decode(weight);
	}

	public static String getUserAge(Context mContext) throws Exception{
		sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);

		String age = sharedPreferences.getString(PREF_KEY_CONFIG_AGE, PREF_VALUE_CONFIG_DEFAULT);

		return DES3Utils.decode(age);
	}

	/**
	 * Overwrites only the serialized user object; credentials, height, weight and age stay stored.
	 */
	public static final void clearUser(Context mContext) {
		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			editor.putString(PREF_KEY_CONFIG_USER, PREF_VALUE_CONFIG_DEFAULT).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Blanks the two login and the two push credentials but keeps the user object, height, weight
	 * and age.
	 */
	public static final void clear(Context mContext) {

		try{

			sharedPreferences =  openPreferences (mContext,PREF_FILE_CONFIG);
			editor = sharedPreferences.edit();

			// Each put is committed on its own, so an exception partway leaves the earlier keys
			// already blanked.
			editor.putString(PREF_KEY_CONFIG_USERNAME, PREF_VALUE_CONFIG_DEFAULT).commit();
			editor.putString(PREF_KEY_CONFIG_PASSWORD, PREF_VALUE_CONFIG_DEFAULT).commit();

			editor.putString(PREF_KEY_CONFIG_JGPUSH_USERNAME,PREF_VALUE_CONFIG_DEFAULT).commit();
			editor.putString(PREF_KEY_CONFIG_JGPUSH_PASSWORD,PREF_VALUE_CONFIG_DEFAULT).commit();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
