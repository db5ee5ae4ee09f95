/*
 * Turns a raw login response into a JSON result for the hosting activity's ActivityCallback, then
 * announces that login has finished by broadcast. handleLoginResult copies errno as error_code
 * and, on success, keeps only access_token and expires_in and starts a PayPrefetch with the
 * inherited intent. Both handleLoginResult and notifyLoginFinished broadcast action_login_finish
 * carrying the container's package name and login_success set to true.
 */
package com.qihoo.gamecenter.sdk.pay.card;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginLayer;
import com.qihoo.gamecenter.sdk.pay.modules.PayPrefetch;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorseLampInitializer;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

public class BoundCard extends LoginLayer
{
  private static final String TAG = "LoginBridge";

  @Override
  public void handleLoginResult(Activity mContainer, String results)
  {
    // Built before parsing so the finally block always has something to deliver: an empty results
    // string gives the callback an empty object.
    JSONObject resp = new JSONObject();
    try
    {
      if (!TextUtils.isEmpty(results)) {
        JSONObject jObj = new JSONObject(results);
        int errno = jObj.optInt("errno");
        resp.put("error_code", errno);

        // getJSONObject throws when data is absent or not an object; the exception is only logged,
        // and the callback then receives error_code alone.
        JSONObject data = jObj.getJSONObject("data");
        if ((errno == 0) && (data != null)) {
          String accessToken = data.optString("access_token");
          String expiresIn = data.optString("expires_in");
          JSONObject dataJson = new JSONObject();
          dataJson.put("access_token", accessToken);
          dataJson.put("expires_in", expiresIn);
          resp.put("data", dataJson);
          new PayPrefetch().handle(mContainer, this.intent, null);
        } else if (data == null)
          resp.put("data", "");
        else
          resp.put("data", data);
      }
    }
    catch (Exception e) {
      SdkLogger.logError("LoginBridge", e.toString());
    } finally {
      ((ActivityCallback)mContainer).execCallback(resp.toString());
      // The callback fires and the activity is asked to finish even after an exception, and the
      // broadcast below still runs afterwards.
      mContainer.finish();
    }
    Intent intent = new Intent("action_login_finish");
    intent.putExtra("packagename", mContainer.getPackageName());
    SdkLogger.logDebug("logout_from_apk", "LoginBridge:isSucc1:true");
    intent.putExtra("login_success", true);

    mContainer.sendBroadcast(intent);
    SdkLogger.logDebug("LoginBridge", "login finish broad cast sended! true");
  }

  @Override
  public void notifyLoginFinished(Activity mContainer)
  {
    // The bulletin, competition and horse-lamp components are told that login failed only when the
    // plugin host is not working or its main plugin version is below 900.
    if ((!ApkPluggingManager.apkPluginIsWork()) || (ApkPluggingManager.getInstance().getMainPluginV() < 900))
    {
      CompetitionBulletinManager.getInstance().afterLogin(false, "登陆取消");
      CompetitionBulletinInitializer.getInstance().onLoginFinished(false);
      HorseLampInitializer.getInstance().onInitAfterLogin(false);
    }

    Intent intent = new Intent("action_login_finish");
    intent.putExtra("packagename", mContainer.getPackageName());
    SdkLogger.logDebug("logout_from_apk", "LoginBridge:isSucc2:true");
    intent.putExtra("login_success", true);

    mContainer.sendBroadcast(intent);
    SdkLogger.logDebug("LoginBridge", "login finish broad cast sended! true");
  }
}
