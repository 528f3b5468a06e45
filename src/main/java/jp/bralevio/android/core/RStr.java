/*
 * Re-exposes string resource ids as static int constants, so callers read RStr fields rather than
 * the generated R.string class.
 */
package jp.bralevio.android.core;

/**
 * String resource ids, each the value of the R field of the same name.
 */
public final class RStr
{
    /**
     * No instances; the class only carries constants.
     */
    private RStr()
    {
    }

    /**
     * Values are resource ids to pass to getString or setText, not the text itself; names match
     * the R names one to one, so renaming a string resource means renaming its field here.
     */
    public static final int accountSettings = R.string.accountSettings;
    public static final int cancel = R.string.cancel;
    public static final int login = R.string.login;
    public static final int ok = R.string.ok;
    public static final int passwordNeedsEmail = R.string.passwordNeedsEmail;
    public static final int save = R.string.save;
    public static final int saveEmail = R.string.saveEmail;
    public static final int send = R.string.send;
    public static final int twitterConnect = R.string.twitterConnect;
    public static final int twitterConnectConfirm = R.string.twitterConnectConfirm;
    public static final int twitterConnected = R.string.twitterConnected;
    public static final int twitterDisconnect = R.string.twitterDisconnect;
    public static final int twitterDisconnectConfirm = R.string.twitterDisconnectConfirm;
}
