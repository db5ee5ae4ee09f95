/*
 * Carries the settings of a set or reset mobile-password flow between screens as a Parcelable.
 * These are a reset flag, broadName, a start tag and a keep-start flag. Both flags are stored as
 * strings and read as booleans. BindMobileAct passes broadName to its error broadcasts, and passes
 * the start tag and keep-start flag to RootActivity.finishFlow.
 */
package com.zentero.qcoinpay.json.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SetMPProcessModel implements Parcelable {
    /**
     * 重设或是设密
     */
    private String ifReset = "";

    private String broadName = "";
    private int startTag = 0;

    private String keepStart = "";


    public SetMPProcessModel(String ifReset,String broadName,int startTag ,String keepStart){
        this.ifReset = ifReset;
        this.broadName = broadName;
        this.startTag = startTag;
        this.keepStart = keepStart;
    }

    public String getBroadName() {
        return broadName;
    }

    /**
     *  判断设密类型
     * @return boolean
     */
    public boolean isIfReset() {
        // True only for exactly "Y"; "y", "" and null all read as false.
        return "Y".equals(ifReset);
    }

    public boolean isKeepStart() {
        return "Y".equals(keepStart);
    }

    public int getStartTag() {
        return startTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, string, string, int, string, must match the Parcel constructor, or
        // values land in the wrong fields.
        dest.writeString(ifReset);
        dest.writeString(broadName);
        dest.writeInt(startTag);
        dest.writeString(keepStart);
    }


    protected SetMPProcessModel(Parcel in) {
        this.ifReset = in.readString();
        this.broadName = in.readString();
        this.startTag = in.readInt();
        this.keepStart = in.readString();
    }

    /**
     * Lets Parcel rebuild the model, for example when BindMobileAct reads it with getParcelable.
     */
    public static final Creator<SetMPProcessModel> CREATOR = new Creator<SetMPProcessModel>() {
        @Override
        public SetMPProcessModel createFromParcel(Parcel source) {
            return new SetMPProcessModel(source);
        }

        @Override
        public SetMPProcessModel[] newArray(int size) {
            return new SetMPProcessModel[size];
        }
    };
}
