/*
 * Stores token, qt and info values for each account in one SQLite table, encrypting every value
 * with a key derived from the device id. getInstance returns one process-wide instance. Its public
 * methods encrypt their inputs, then call queryColumn, insertRaw, updateRaw or deleteRows while
 * holding a shared static lock, and the readers decrypt the column they fetch. Lookups by token or
 * qt encrypt the search value and compare it with the stored encrypted text, so they match only if
 * the key and the encryption output stay the same between calls. The helpers log any exception and
 * return null or false instead of throwing.
 */
package com.qihoo.gamecenter.sdk.login.tokendb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

public class UserTokenDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "Plugin.db.UserTokenQTDBHelper";

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "com.qihoo.gamecenter.sdk.user";
	/**
	 * Fallback key that getCryptKey uses when the device id is missing or shorter than six
	 * characters.
	 */
	private static final String defaultCryptKey = "[jk1f%v6";

	private static final String TABLE_USERS = "users";
	private static final String COLUMN_ACCOUNT = "account";
	private static final String COLUMN_TOKEN = "token";
	private static final String COLUMN_INFO = "info";
	private static final String COLUMN_QT = "qt";
	private static final String COLUMN_EXT1 = "ext1";
	private static final String COLUMN_EXT2 = "ext2";
	private static final String COLUMN_EXT3 = "ext3";
	private static final String COLUMN_EXT4 = "ext4";
	private static final String COLUMN_EXT5 = "ext5";
	/**
	 * All columns are TEXT with no key or uniqueness constraint. Only the check-then-insert in
	 * addUserInfo keeps one row per account.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE "
			+ TABLE_USERS + "(" + COLUMN_ACCOUNT + " TEXT, " + COLUMN_TOKEN
			+ " TEXT, " + COLUMN_QT + " TEXT, " + COLUMN_INFO + " TEXT, "
			+ COLUMN_EXT1 + " TEXT, " + COLUMN_EXT2 + " TEXT, " + COLUMN_EXT3
			+ " TEXT, " + COLUMN_EXT4 + " TEXT, " + COLUMN_EXT5 + " TEXT);";
	private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS "
			+ TABLE_USERS;
	private static UserTokenDbHelper instance;

	/**
	 * Static lock held by every public table method, so a lookup and the write that follows it
	 * happen as one step for other callers.
	 */
	private static final Object lock = new Object();

	/**
	 * Context passed to the first getInstance call; getCryptKey uses it to read the device id.
	 */
	private Context context;

	private UserTokenDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Creates the single helper lazily with the first caller's Context. Later calls ignore their
	 * context argument and return the same object.
	 */
	public static synchronized UserTokenDbHelper getInstance(Context context) {
		SdkLogger.logDebug(TAG, "getInstance Entry!");
		if (instance == null) {
			instance = new UserTokenDbHelper(context, DB_NAME, null, DB_VERSION);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SdkLogger.logDebug(TAG, "onCreate Entry!");
		// Drops any leftover users table before creating it, so creation always starts from an
		// empty table.
		db.execSQL(SQL_DROP_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

	/**
	 * add or update one user.
	 * @param account
	 * 			account name
	 * @param encryptedToken
	 * 			token of account
	 * @param userInfo
	 * 			userinfo 
	 */
	public void addUserInfo(String account, String encryptedToken,
			String encryptedQt, String userInfo) {
		SdkLogger.logDebug(TAG, "addUserInfo Entry!", " account = ", account);
		// Values passed in are encrypted with the device key before storage. A null input stays
		// null and is stored as NULL.
		String token = encrypt(encryptedToken);
		String qt = encrypt(encryptedQt);
		String info = encrypt(userInfo);

		// Lookup and write share the lock so two writers cannot both insert the same account. An
		// existing row for the account is updated even when its token is empty.
		synchronized (lock) {
			String updateToken = queryColumn(COLUMN_ACCOUNT, account,
					COLUMN_ACCOUNT);
			if (TextUtils.isEmpty(updateToken)) {
				insertRaw(account, token, qt, info, "", "", "", "", "");
			} else {
				updateRaw(account, token, qt, info, "", "", "", "", "");
			}
		}

	}
	
	public void updateTokenByAccount(String userName, String encryptedToken) {
		SdkLogger.logDebug(TAG, "updateTokenByAccount Entry!", " account: ", userName);
		String token = encrypt(encryptedToken);
		synchronized (lock) {
			// qt and info are read back still encrypted and written back unchanged. The new token
			// is stored only when both are non-empty, so an account with no row, no qt or no info
			// is left as it is.
			String updateQt = queryColumn(COLUMN_ACCOUNT, userName, COLUMN_QT);
			String updateInfo = queryColumn(COLUMN_ACCOUNT, userName,
					COLUMN_INFO);
			if (!TextUtils.isEmpty(updateQt) && !TextUtils.isEmpty(updateInfo)) {
				updateRaw(userName, token, updateQt, updateInfo, "", "", "", "", "");
			}
		}
	}
	
	public void updateQtByAccount(String userName, String encryptedQt) {
		SdkLogger.logDebug(TAG, "updateTokenByAccount Entry!", " account: ", userName);
		synchronized (lock) {
			String qt = encryptedQt;
			// Unlike the token update, this writes without checking. A missing token or info is
			// stored as an empty string, and if no row has this account the update changes
			// nothing.
			String updateToken = queryColumn(COLUMN_ACCOUNT, userName, COLUMN_TOKEN);
			String updateInfo = queryColumn(COLUMN_ACCOUNT, userName,
					COLUMN_INFO);
			
			updateToken = TextUtils.isEmpty(updateToken) ? "" : updateToken;
			qt = encrypt(qt);
			updateInfo = TextUtils.isEmpty(updateInfo) ? "" : updateInfo;
			
			updateRaw(userName, updateToken, qt, updateInfo, "", "", "", "", "");
		}
	}

	public String getAccountByToken(String encryptedToken) {
		SdkLogger.logDebug(TAG, "getAccountByToken Entry!");
		// The token is encrypted with the same key and compared with the stored text. If several
		// rows share it, the first row the query returns wins.
		String token = encrypt(encryptedToken);
		synchronized (lock) {
			return queryColumn(COLUMN_TOKEN, token, COLUMN_ACCOUNT);
		}
	}

	public String getAccountByQt(String encryptedQt) {
		SdkLogger.logDebug(TAG, "getAccountByQt Entry!");
		String qt = encrypt(encryptedQt);
		synchronized (lock) {
			return queryColumn(COLUMN_QT, qt, COLUMN_ACCOUNT);
		}
	}

	public String getUserInfo(String account) {
		SdkLogger.logDebug(TAG, "getUserInfo Entry! acc: " + account);
		synchronized (lock) {
			// A missing row gives null, because queryColumn returns null and decrypt passes null
			// through.
			return decrypt(queryColumn(COLUMN_ACCOUNT, account, COLUMN_INFO));
		}
	}

	public String getQtByAccount(String account) {
		SdkLogger.logDebug(TAG, "getQtByAccount Entry! acc: " + account);
		synchronized (lock) {
			return decrypt(queryColumn(COLUMN_ACCOUNT, account, COLUMN_QT));
		}
	}

	public String getToken(String account) {
		SdkLogger.logDebug(TAG, "getToken Entry! acc: " + account);
		synchronized (lock) {
			return decrypt(queryColumn(COLUMN_ACCOUNT, account, COLUMN_TOKEN));
		}
	}

	public void removeUserInfo(String account) {
		SdkLogger.logDebug(TAG, "removeUserInfo Entry! acc: " + account);
		synchronized (lock) {
			// Deletes every row with this account, so any duplicate rows are removed together.
			deleteRows(COLUMN_ACCOUNT, account);
		}
	}

	private boolean insertRaw(String account, String token, String qt,
			String userInfo, String ext1, String ext2, String ext3,
			String ext4, String ext5) {
		SdkLogger.logDebug(TAG, "addNewRaw Entry!");
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_ACCOUNT, account);
			values.put(COLUMN_TOKEN, token);
			values.put(COLUMN_QT, qt);
			values.put(COLUMN_INFO, userInfo);
			values.put(COLUMN_EXT1, ext1);
			values.put(COLUMN_EXT2, ext2);
			values.put(COLUMN_EXT3, ext3);
			values.put(COLUMN_EXT4, ext4);
			values.put(COLUMN_EXT5, ext5);
			db.insert(TABLE_USERS, "", values);
			return true;
		} catch (Exception e) {
			SdkLogger.logError(TAG, "updateRaw Exception!", e);
		}
		return false;
	}

	private boolean updateRaw(String account, String token, String qt,
			String userInfo, String ext1, String ext2, String ext3,
			String ext4, String ext5) {
		SdkLogger.logDebug(TAG, "updateRaw Entry!");
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_ACCOUNT, account);
			values.put(COLUMN_TOKEN, token);
			values.put(COLUMN_QT, qt);
			values.put(COLUMN_INFO, userInfo);
			values.put(COLUMN_EXT1, ext1);
			values.put(COLUMN_EXT2, ext2);
			values.put(COLUMN_EXT3, ext3);
			values.put(COLUMN_EXT4, ext4);
			values.put(COLUMN_EXT5, ext5);
			// Rewrites all nine columns of every row whose account matches, resetting the ext
			// columns to the values passed. When no row matches, nothing changes and true is still
			// returned.
			db.update(TABLE_USERS, values, COLUMN_ACCOUNT + "=?",
					new String[] {account });
			return true;
		} catch (Exception e) {
			SdkLogger.logError(TAG, "updateRaw Exception!", e);
		}
		return false;
	}

	private String queryColumn(String key, String keyV, String query) {
		SdkLogger.logDebug(TAG, "doQueryNoLock Entry!");
		SdkLogger.logDebug(TAG, "key = " + key);
		SdkLogger.logDebug(TAG, "keyV = " + keyV);
		SdkLogger.logDebug(TAG, "query = " + query);
		String ret = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// Selects one column where the key column equals keyV, passed as a bound argument.
			// Returns the first row's value, or null when no row matches or the query throws.
			cursor = db.query(TABLE_USERS, new String[] { query }, key + "=?",
					new String[] { keyV }, null, null, null);
			if (cursor != null) {
				SdkLogger.logDebug(TAG, "doquery count: " + cursor.getCount());
				if (cursor.moveToFirst()) {
					ret = cursor.getString(0);
				}
			}

		} catch (Exception e) {
			SdkLogger.logError(TAG, "getUserInfo Exception!", e);
		} finally {
			// The cursor and the database handle are both closed after each query, so the next
			// call opens the database again.
			LoginModuleUtils.closeCursorSafely(cursor);
			LoginModuleUtils.closeDatabaseSafely(db);

		}
		return ret;
	}

	private void deleteRows(String key, String keyV) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete(TABLE_USERS, key + "=?", new String[] { keyV });
		} catch (Exception e) {
			SdkLogger.logError(TAG, "removeUserInfo Exception!", e);
		} finally {
			if (db != null) {
				LoginModuleUtils.closeDatabaseSafely(db);

			}
		}
	}

	/**
	 * Null passes through so absent fields stay NULL; any other text is encrypted with the key
	 * from getCryptKey.
	 */
	private String encrypt(String sourceText) {
		if (sourceText == null)
			return null;
		return LoginModuleUtils.encryptDesString(sourceText, getCryptKey());
	}

	private String decrypt(String sourceText) {
		if (sourceText == null)
			return null;
		return LoginModuleUtils.decryptDataWithKey(sourceText, getCryptKey());
	}

	/**
	 * The key is the prefix v6 plus the first six characters of the device id; for example, a
	 * device id of 123456789 gives v6123456. A null, empty or shorter id uses the default key, so
	 * both lookups and decryption depend on the device id staying the same.
	 */
	public String getCryptKey() {
		String cryptKey;
		String devId = DeviceUtils.getDeviceId(context);
		if (TextUtils.isEmpty(devId) || devId.length() < 6) {
			cryptKey = defaultCryptKey;
		} else {
			cryptKey = "v6" + devId.substring(0, 6);
		}
		return cryptKey;
	}

}
