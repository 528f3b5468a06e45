/*
 * Exposes each color resource id as a static int holding the same value as the R.color field of
 * that name. The only constructor is private, so the class cannot be instantiated. Renaming or
 * removing a color resource breaks compilation here until the matching field is changed too.
 * Fields are in ASCII order of their names: capitals first, then the underscore, then lowercase
 * letters. A new color belongs at its sorted place.
 */
package jp.bralevio.android.core;

/**
 * Colour resource ids, each the value of the R field of the same name.
 */
public final class ColorRes
{
    private ColorRes()
    {
    }

    public static final int A = R.color.A;
    public static final int B = R.color.B;
    public static final int C = R.color.C;
    /**
     * DIALOG_BACKGROUND and dialogBackground below are separate resources with separate ids, since
     * Java names are case sensitive.
     */
    public static final int DIALOG_BACKGROUND = R.color.DIALOG_BACKGROUND;
    public static final int F = R.color.F;
    public static final int H = R.color.H;
    /**
     * a follows H and the other capitalized names because every uppercase letter sorts before
     * every lowercase one.
     */
    public static final int a = R.color.a;
    public static final int accent = R.color.accent;
    public static final int accentIcon = R.color.accentIcon;
    /**
     * acceptColor comes after accentIcon: both start with acce, and p follows n at the fifth
     * letter.
     */
    public static final int acceptColor = R.color.acceptColor;
    public static final int attachment_background = R.color.attachment_background;
    public static final int attachment_border = R.color.attachment_border;
    public static final int attachment_placeholder_tint = R.color.attachment_placeholder_tint;
    public static final int background = R.color.background;
    public static final int blocked = R.color.blocked;
    public static final int blockedIcon = R.color.blockedIcon;
    public static final int buttonBackground = R.color.buttonBackground;
    /**
     * callActive, callButtonTint and callInactive interleave because the order goes by the letter
     * after call: A, then B, then I.
     */
    public static final int callActive = R.color.callActive;
    public static final int callButtonTint = R.color.callButtonTint;
    public static final int callInactive = R.color.callInactive;
    public static final int callToActionBackground = R.color.callToActionBackground;
    /**
     * core_button_background follows callToActionBackground because o follows a at the second
     * letter; its prefix does not set it apart from the other names.
     */
    public static final int core_button_background = R.color.core_button_background;
    public static final int core_divider = R.color.core_divider;
    public static final int core_highlight = R.color.core_highlight;
    public static final int d = R.color.d;
    public static final int deleteButtonBackground = R.color.deleteButtonBackground;
    public static final int deleteButtonContent = R.color.deleteButtonContent;
    public static final int dialogBackground = R.color.dialogBackground;
    public static final int divider = R.color.divider;
    public static final int e = R.color.e;
    public static final int float_detail_background = R.color.float_detail_background;
    public static final int followIconTint = R.color.followIconTint;
    /**
     * fromResId is a color field like the rest; it follows followIconTint because r sorts after o.
     */
    public static final int fromResId = R.color.fromResId;
    public static final int highlight = R.color.highlight;
    public static final int iconActive = R.color.iconActive;
    public static final int iconBackground = R.color.iconBackground;
    public static final int iconInactive = R.color.iconInactive;
    public static final int iconRetry = R.color.iconRetry;
    public static final int iconStroke = R.color.iconStroke;
    public static final int iconTint = R.color.iconTint;
    public static final int idCheckChecking = R.color.idCheckChecking;
    public static final int idCheckFailed = R.color.idCheckFailed;
    /**
     * idCheckIconTint sits between idCheckFailed and idCheckSuccess by spelling alone.
     */
    public static final int idCheckIconTint = R.color.idCheckIconTint;
    public static final int idCheckSuccess = R.color.idCheckSuccess;
    public static final int imageBackground = R.color.imageBackground;
    public static final int imageBorder = R.color.imageBorder;
    public static final int indicatorActivated = R.color.indicatorActivated;
    public static final int indicatorDefault = R.color.indicatorDefault;
    public static final int itemIconTint = R.color.itemIconTint;
    public static final int k = R.color.k;
    public static final int labelIconTint = R.color.labelIconTint;
    public static final int list_divider = R.color.list_divider;
    public static final int menuIconTint = R.color.menuIconTint;
    public static final int menuText = R.color.menuText;
    public static final int n = R.color.n;
    public static final int neutral = R.color.neutral;
    public static final int o = R.color.o;
    /**
     * onAccent, onAccentIcon and onPrimary come before onlineIndicatorOff because capital A and P
     * sort before lowercase l.
     */
    public static final int onAccent = R.color.onAccent;
    public static final int onAccentIcon = R.color.onAccentIcon;
    public static final int onPrimary = R.color.onPrimary;
    public static final int onlineIndicatorOff = R.color.onlineIndicatorOff;
    public static final int onlineIndicatorOn = R.color.onlineIndicatorOn;
    public static final int p = R.color.p;
    public static final int phone_number_check = R.color.phone_number_check;
    public static final int primary = R.color.primary;
    public static final int q = R.color.q;
    public static final int r = R.color.r;
    public static final int refreshScheme = R.color.refreshScheme;
    public static final int rejectColor = R.color.rejectColor;
    public static final int secondary = R.color.secondary;
    public static final int segmentedButton = R.color.segmentedButton;
    public static final int sendErrorColor = R.color.sendErrorColor;
    public static final int sendingColor = R.color.sendingColor;
    public static final int snackbarBackground = R.color.snackbarBackground;
    public static final int snackbarText = R.color.snackbarText;
    public static final int statusOffline = R.color.statusOffline;
    /**
     * statusOffline comes before statusOnline because f sorts before n.
     */
    public static final int statusOnline = R.color.statusOnline;
    public static final int surface = R.color.surface;
    public static final int tertiary = R.color.tertiary;
    public static final int textOnAccent = R.color.textOnAccent;
    public static final int textOnNeutral = R.color.textOnNeutral;
    public static final int textPrimary = R.color.textPrimary;
    public static final int textSecondary = R.color.textSecondary;
    /**
     * text_highlight follows textSecondary because the underscore (95) sorts after capital S (83).
     */
    public static final int text_highlight = R.color.text_highlight;
    public static final int videoActive = R.color.videoActive;
    public static final int videoInactive = R.color.videoInactive;
    public static final int vipBannerButton = R.color.vipBannerButton;
    /**
     * vip_status_text follows vipBannerButton for the same reason: capital B (66) sorts before the
     * underscore (95).
     */
    public static final int vip_status_text = R.color.vip_status_text;
    public static final int y = R.color.y;
}
