// Stand-in for the Agora RTC SDK's io.agora.rtc.models.UserInfo (the real SDK is native code): a uid and
// the user account it stands for, filled in by RtcEngine.getUserInfoByUid/getUserInfoByUserAccount.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;

    public UserInfo() {
    }

    public UserInfo(int uid, String userAccount) {
        this.uid = uid;
        this.userAccount = userAccount;
    }
}
