// Stand-in for the Agora RTC SDK (the real SDK is a network service): a user's uid and account name.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
