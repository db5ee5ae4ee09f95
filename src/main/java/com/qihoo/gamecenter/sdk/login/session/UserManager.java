/*
 * Keeps recent login accounts in three lists ordered oldest first and newest last: local users
 * with passwords persisted through PluginPrefs, remote names passed to the constructor, and a
 * combined list used by the getters. The constructor loads the local list and merges up to 10
 * entries into the combined list. saveUser and deleteUser then change the local and combined lists
 * together and write the local list back. Names and passwords are persisted as two "|"-joined
 * strings whose positions pair up, so both must be written in the same order.
 */
package com.qihoo.gamecenter.sdk.login.session;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 缓存本地用户的登录信息（用户名和密码），并与远程用户名列表合并
 */
public class UserManager {
	
	private static final String LOG_TAG = "Plug.UserManager";
	
	/**
	 * Caps the local and combined lists; the oldest entries are dropped first.
	 */
	private static final int MAX_USERS = 10;
	
	/**
	 * Full copy of the constructor's names, never trimmed or changed later, so isRemoteUser still
	 * matches a name after deleteUser.
	 */
	private LinkedList<String> remoteUserNames = new LinkedList<String>();
	
	/**
	 * Names taken into the combined list from the remote input, plus every name passed to
	 * saveUser.
	 */
	private LinkedList<String> savedRemoteUserNames = new LinkedList<String>();
	
	private LinkedList<UserInfo> localUsers = new LinkedList<UserInfo> ();
	
	private LinkedList<UserInfo> combinedUsers = new LinkedList<UserInfo>();
	
	private Context context;
	
	public UserManager(Context ctx, LinkedList<String> users) {
        this.context = ctx;
        
        if (users != null) {
        	this.remoteUserNames.addAll(users);
        }
        
        initUserLists(users);
	}
	
	/**
	 * Pairs the two split strings by index and keeps at most the last 10 pairs. With 13 names and
	 * 12 passwords, maxIndex is 12, so indexes 2 to 11 load and the extra name is dropped. If
	 * either stored string is empty, the list stays empty.
	 */
	private void loadLocalUsers() {
		localUsers.clear();
		
		String userNames = PluginPrefs.getMemoryUsername(context);
		String passwords = PluginPrefs.getMemoryPassword(context);
		if (!TextUtils.isEmpty(userNames) && !TextUtils.isEmpty(passwords)) {
			SdkLogger.logDebug("USER_LIST", "读取本地用户(最近在后):", userNames);
			String[] userNamesList = userNames.split("\\|");
			String[] passwordsList = passwords.split("\\|");
			if ((userNamesList != null) && (passwordsList != null)) {
				int maxIndex = Math.min(userNamesList.length, passwordsList.length);
				for (int i = (maxIndex > MAX_USERS) ? maxIndex - MAX_USERS : 0 ; i < maxIndex; ++i) {
					UserInfo.addUserInfo(localUsers, userNamesList[i], passwordsList[i]);
				}
			}
		}
	}

	
	/**
	 * Writes names and passwords in the same order so that loadLocalUsers can pair them by index;
	 * an empty list saves two empty strings.
	 */
	private void saveLocalUsers() {
		StringBuilder userNames = new StringBuilder();
		StringBuilder passwords = new StringBuilder();
		for (UserInfo userInfo : localUsers) {
			userNames.append((userNames.length() == 0) ? userInfo.getUserName() : "|" + userInfo.getUserName());
			passwords.append((passwords.length() == 0) ? userInfo.getPassword() : "|" + userInfo.getPassword());
		}
		SdkLogger.logDebug("USER_LIST", "保存本地用户(最近在后):" + userNames.toString());
		PluginPrefs.saveMemoryUsername(context, userNames.toString());
		PluginPrefs.saveMemoryPassword(context, passwords.toString());
	}
	
	/**
	 * Moves the account to the newest end of each list, replacing its old password, then trims
	 * from the oldest end.
	 */
	public void saveUser(String userName, String password) {
        // into localUsers
        removeUserInfo(localUsers, userName);
        UserInfo.addUserInfo(localUsers, userName, password);
        
        // Removes indexes from high to low so that earlier indexes stay valid; with 12 entries it
        // removes index 1, then 0, leaving 10.
        for (int i = localUsers.size() - MAX_USERS - 1; i >= 0; --i) {
        	localUsers.remove(i);
        }
        
        // into savedRemoteUserNames
        for (String s : savedRemoteUserNames) {
            if (s.equals(userName)) {
            	savedRemoteUserNames.remove(s);
            	break;
            }
        }
        savedRemoteUserNames.add(userName);
        
        // into combinedUsers
        removeUserInfo(combinedUsers, userName);
        UserInfo.addUserInfo(combinedUsers, userName, password);
        for (int i = combinedUsers.size() - MAX_USERS - 1; i >= 0; --i) {
        	combinedUsers.remove(i);
        }
        
        // save local users
        saveLocalUsers();

        UserInfo.logUserList("本地列表(最近在后)", localUsers); 
        UserInfo.logUserList("合并列表(最近在后)", combinedUsers); 
    }
	
	/**
	 * Scans from the newest end and skips entries with an empty name; returns null when none
	 * qualifies.
	 */
	public UserInfo getLatestUser() {
		int size = combinedUsers.size();
		if (size > 0) {
			for (int i = size - 1; i >= 0; --i) {
				UserInfo userInfo = combinedUsers.get(i);
				if (userInfo != null) {
					String userName = userInfo.getUserName();
					if (!TextUtils.isEmpty(userName)) {
						return combinedUsers.get(i);
					}
				}
			}
			
		}
		
		return null;
	}
	
	/**
	 * Returns names newest first, or null rather than an empty array when the combined list is
	 * empty.
	 */
	public String[] getCombinedUserNames() {
		String[] userNames = null;
		int size = combinedUsers.size();
		if (size > 0) {
			List<String> userNameList = new ArrayList<String>();
			for (int i = size - 1; i >= 0; --i) {
				UserInfo userInfo = combinedUsers.get(i);
				if (userInfo != null) {
					String userName = userInfo.getUserName();
		            userNameList.add(userName);
				}
	        }
			
			int nameSize = userNameList.size();
			if (nameSize > 0) {
				userNames = new String[nameSize];
				for (int i = 0; i < nameSize; ++i) {
					userNames[i] = userNameList.get(i);
				}
			}
		}
		return userNames;
	}
	
    /**
     * Returns the live list, so changes by the caller alter this manager's state without being
     * persisted.
     */
    public LinkedList<UserInfo> getLocalUserInfos() {
		return localUsers;
	}

	public boolean hasCombinedUsers() {
        return combinedUsers.size() > 0;
    }
    
    /**
     * Remote accounts count as remembered when any non-empty password other than "none" is stored.
     * Local ones count only when the password is 32 characters and not a marker.
     */
    public boolean shouldRememberLastPassword() {
    	
    	UserInfo userInfo = getLastUserInfo();
    	if (userInfo != null) {
    		// 远程登录用户取决于是否保存了密码，否则将取决于是否加密
    		if(isRemoteUser(userInfo.getUserName())) {
    			return userInfo.isPasswordSaved();
    		} else {
    			return userInfo.isPasswordEncrypted();
    		}
    	}
    	
    	return false;
    }

    public boolean isLastPasswordEncrypted() {
    	UserInfo userInfo = getLastUserInfo();
    	if (userInfo != null) {
    		return userInfo.isPasswordEncrypted();
    	} else {
    		return false;
    	}
    }
    
    /**
     * Searches from the oldest entry and returns the first match, or null.
     */
    public UserInfo getUserInfo(String userName) {
    	for (int index = 0, size = combinedUsers.size(); index < size; ++index) {
        	UserInfo userInfo = combinedUsers.get(index);
            if ((userInfo != null) && userInfo.getUserName().equals(userName)) {
                return userInfo;
            }
        }
    	return null;
    }
   
    public boolean isRemoteUser(String userName) {
        for (int i = remoteUserNames.size() - 1; i >= 0; --i) {
            if (remoteUserNames.get(i).equals(userName)) {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Removes only the newest matching entry and reports whether one was found.
	 */
	private static boolean removeUserInfo(LinkedList<UserInfo> userList, String userName) {
		for (int i = userList.size() - 1; i >= 0; --i) {
            UserInfo userInfo = userList.get(i);
            if (userInfo.getUserName().equals(userName)) {
                return userList.remove(userInfo);
            }
        }
		return false;
    }

	private static boolean containsUser(LinkedList<UserInfo> userList, String username) {
        for (int i = userList.size() - 1; i >= 0; --i) {
            if (userList.get(i).getUserName().equals(username)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The remote flag only affects savedRemoteUserNames; local storage is rewritten only when the
     * name was in the local list.
     */
    public void deleteUser(boolean remote, String userName) {
        if (remote) {
        	savedRemoteUserNames.remove(userName);
        }
        removeUserInfo(combinedUsers, userName);
        
        if(removeUserInfo(localUsers, userName)) {
        	saveLocalUsers();
        	SdkLogger.logDebug(LOG_TAG, "delete username = " + userName);
        }
        
        UserInfo.logUserList("本地列表(最近在后)", localUsers); 
        UserInfo.logUserList("合并列表(最近在后)", combinedUsers);
    }
    
    public UserInfo getLastUserInfo() {
        if (combinedUsers.size() > 0) {
            return combinedUsers.getLast();
        } else {
            return null;
        }
    }
    
    public String getPasswordFor(String name) {
        return UserInfo.getPasswordInList(combinedUsers, name);
    }
    
    /**
     * Without local users, the last 10 remote names enter with password "auto". Otherwise, remote
     * names not stored locally come first, keeping the newest ones that fit beside the local
     * users. The local users follow, so they are the most recent.
     */
    private void initUserLists(LinkedList<String> userNames) {
    	// load local
    	loadLocalUsers();
    	
    	savedRemoteUserNames.clear();
    	combinedUsers.clear();
    	
    	if (localUsers.size() <= 0 && userNames != null) {
    		int size = userNames.size();
            if (size > 0) {
                int start = userNames.size() - MAX_USERS;
                start = (start < 0) ? 0 : start;
                
                for (int i = start; i < size; ++i) {
                	String name = userNames.get(i);
                    savedRemoteUserNames.add(name);
                    UserInfo.addUserInfo(combinedUsers, name, "auto");
                }
            }
		} else {
			int localUserSize = localUsers.size();
			int canGetRemoteUserNumber = MAX_USERS - localUserSize;
			if (userNames != null && userNames.size() > 0 && canGetRemoteUserNumber > 0) {
				LinkedList<String> neededAddNames = new LinkedList<String>(); 
				if (localUserSize > 0) {
					for (String name : userNames) {
						if (!containsUser(localUsers, name)) {
							neededAddNames.add(name);
						}
					}
				}
				
				int length = neededAddNames.size();
				if (length > 0) {
					// With 4 local users there is room for 6; if 8 remote names are new, first is
					// 2 and names 2 to 7 are added, making 10 entries once the local ones follow.
					int first = (length > canGetRemoteUserNumber) ? length - canGetRemoteUserNumber : 0;
					for (int i = first; i < length; ++i) {
						String name = neededAddNames.get(i);
	                    savedRemoteUserNames.add(name);
	                    UserInfo.addUserInfo(combinedUsers, name, "auto");
	                }
				}
			}
			
			if (localUserSize > 0 && localUserSize <= MAX_USERS) {
				combinedUsers.addAll(localUsers);
			}
			
		} 
    	
    	UserInfo.logUserList("本地列表(最近在后)", localUsers); 
        UserInfo.logUserList("组合列表(最近在后)", combinedUsers);
    }

    private String getUserStore(Context context) {
    	return PluginPrefs.getCurrentUser(context);
    }
    
    /**
     * One account, held as a name and a stored password string that may be a real value or the
     * "auto" or "none" marker.
     */
    public static class UserInfo {
    	
    	private String userName;
    	
    	private String password;
    	
    	public UserInfo(String username, String password) {
            this.userName = username;
            this.password = password;
        }

    	public String getPassword() {
            return this.password;
        }
    	
        public String getUserName() {
            return this.userName;
        }
	    
        public boolean isPasswordSaved() {
        	return !TextUtils.isEmpty(password) && !password.equals("none");
        }
        
    	/**
    	 * Real passwords of 32 characters are treated as encrypted; shorter or longer values, and
    	 * the two markers, are not.
    	 */
    	public boolean isPasswordEncrypted() {
        	return !TextUtils.isEmpty(password) && !password.equals("none") &&
        			!password.equals("auto") && password.length() == 32;
        }
	    
	    private static boolean addUserInfo(LinkedList<UserInfo> userList, String userName, String password) {
	        return userList.add(new UserInfo(userName, password));
	    }

	    private static String getPasswordInList(LinkedList<UserInfo> userList, String userName) {
	        for (int i = userList.size() - 1; i >= 0; --i) {
	            UserInfo userInfo = userList.get(i);
	            if (userInfo.getUserName().equals(userName)) {
	                return userInfo.getPassword();
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * Does nothing unless logging is on; the first name is prefixed with a space and later
	     * ones with "|".
	     */
	    private static void logUserList(String listName, LinkedList<UserInfo> userInfos) {
	        if (!QhSdkToggle.getInstance().isLog()) {
	        	return;
	        }
	        if (userInfos != null) {	
	        	SdkLogger.logDebug("USER_LIST", listName + " list size=" + userInfos.size());
	        	if (userInfos.size() > 0) {
	        		String names = "";
		        	for (UserInfo userInfo : userInfos) {
		        		String split = (userInfos.getFirst().equals(userInfo)) ? " " : "|";
		        		names += split + userInfo.getUserName();
		        	}
		        	SdkLogger.logDebug("USER_LIST", listName + names);
	        	}
	        } else {
	        	SdkLogger.logDebug("USER_LIST", listName + " list==null");
	        }
	    }
    }
	
}
