/*
 * Holds one user's account details: names, contact data, login method, account tier, timing values
 * and an avatar bitmap, all starting at empty strings, zeros or the NONE and UNKNOWN constants. It
 * can travel through a Parcel, and isVip derives a yes-or-no answer from the account tier.
 */
package com.velsadex.slib.info;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SUserAccInfo implements Parcelable {
    private static final String TAG = "SUserAccInfo";
    private static final boolean DEBUG = false;

    public static final Parcelable.Creator<SUserAccInfo> CREATOR = new Parcelable.Creator<SUserAccInfo>() {
        @Override
        public SUserAccInfo createFromParcel(Parcel in) {
            return new SUserAccInfo(in);
        }

        @Override
        public SUserAccInfo[] newArray(int size) {
            return new SUserAccInfo[size];
        }
    };

    public enum LOGIN_TYPE {
        NONE,
        UNAME,
        PHONE,
        GOOGLE,
        FACEBOOK,
        WECHAT,
        QQ,
        WEIBO;
    }

    public enum ACCOUNT_TYPE {
        UNKNOWN,
        FREE,
        TRIAL,
        MEMBER,
        DONER,
        DEVELOPER,
        CO_PLAYER,
        HIBERNATED,
        BLOCKED,
        BLACK_LISTED;
    }

    public String name = "";
    public ACCOUNT_TYPE accType = ACCOUNT_TYPE.UNKNOWN;
    public int accExpiresIn = 0;
    public String uname = "";
    private String pass = "";
    public String phoneNum = "";
    public String email = "";
    public int gender = 0;
    public LOGIN_TYPE loginType = LOGIN_TYPE.NONE;
    public String tpUname = "";
    public String tpEmail = "";
    public int joinDate = 0;
    public int lastLoginTime = 0;
    public int loginTime = 0;
    public String loginDevId = "";
    public int expiresIn = 0;
    public Bitmap avatar = null;

    public SUserAccInfo(){
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. accType, loginType and
     * avatar are not in the parcel, so after reading they hold their field defaults.
     */
    protected SUserAccInfo(Parcel in) {
        name = in.readString();
        accExpiresIn = in.readInt();
        uname = in.readString();
        pass = in.readString();
        phoneNum = in.readString();
        email = in.readString();
        gender = in.readInt();
        tpUname = in.readString();
        tpEmail = in.readString();
        joinDate = in.readInt();
        lastLoginTime = in.readInt();
        loginTime = in.readInt();
        loginDevId = in.readString();
        expiresIn = in.readInt();
    }

    /**
     * True for TRIAL, MEMBER, DONER, DEVELOPER and CO_PLAYER. UNKNOWN, FREE, HIBERNATED, BLOCKED
     * and BLACK_LISTED give false.
     */
    public boolean isVip() {
        return accType == ACCOUNT_TYPE.TRIAL
                || accType == ACCOUNT_TYPE.MEMBER
                || accType == ACCOUNT_TYPE.DONER
                || accType == ACCOUNT_TYPE.DEVELOPER
                || accType == ACCOUNT_TYPE.CO_PLAYER;
    }

    // interface
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(accExpiresIn);
        dest.writeString(uname);
        dest.writeString(pass);
        dest.writeString(phoneNum);
        dest.writeString(email);
        dest.writeInt(gender);
        dest.writeString(tpUname);
        dest.writeString(tpEmail);
        dest.writeInt(joinDate);
        dest.writeInt(lastLoginTime);
        dest.writeInt(loginTime);
        dest.writeString(loginDevId);
        dest.writeInt(expiresIn);
    }
}
