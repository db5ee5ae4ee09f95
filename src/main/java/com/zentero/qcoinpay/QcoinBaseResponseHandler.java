package com.zentero.qcoinpay;

import com.zentero.framework.http.BaseResponseHandler;
import com.zentero.qcoinpay.common.StringResources;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Handler of the module's JSON answers {"result_code","result_msg","err_show_type","record"}.
 * result_code "0000" hands the record to onSuccessed; any other code goes to onFailed, and a
 * transport failure or an unreadable body to onNetWorkError.
 */
public abstract class QcoinBaseResponseHandler extends BaseResponseHandler<JSONObject> {

    public static final String SUCCESS_CODE = "0000";

    @Override
    public JSONObject processResponse(Header[] headers, HttpEntity responseEntity) throws Exception {
        return getEntityJSONObject(responseEntity);
    }

    @Override
    public void onSuccess(Header[] headers, JSONObject response) {
        if (response == null) {
            onNetWorkError(-1, StringResources.getString(StringResources.StringKey.net_nullpointer));
            return;
        }
        String resultCode = response.optString("result_code");
        if (SUCCESS_CODE.equals(resultCode)) {
            JSONObject record = response.optJSONObject("record");
            onSuccessed(record != null ? record : new JSONObject());
        } else {
            onFailed(resultCode, response.optString("err_show_type"), response.optString("result_msg"));
        }
    }

    @Override
    public void onFailed(int errorCode) {
        onNetWorkError(errorCode, StringResources.getString(StringResources.StringKey.net_ex));
    }

    public abstract void onSuccessed(JSONObject record);

    public abstract void onFailed(String resultCode, String errShowType, String resultMsg);

    public abstract void onNetWorkError(int errorCode, String errorMsg);
}
