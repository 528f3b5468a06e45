/*
 * Exposes each drawable resource id as a static int holding the same value as the R.drawable field
 * of that name. The private constructor keeps the class from being instantiated. Renaming or
 * removing a drawable breaks compilation here until its field is changed too. Names are in ASCII
 * order: uppercase first, then the underscore, then lowercase.
 */
package jp.bralevio.android.core;

/**
 * Drawable resource ids, each the value of the R field of the same name.
 */
public final class DrawableRes
{
    private DrawableRes()
    {
    }

    /**
     * The single capital letters come first because uppercase sorts ahead of every lowercase
     * letter.
     */
    public static final int B = R.drawable.B;
    public static final int D = R.drawable.D;
    public static final int F = R.drawable.F;
    public static final int G = R.drawable.G;
    public static final int H = R.drawable.H;
    public static final int I = R.drawable.I;
    public static final int L = R.drawable.L;
    public static final int M = R.drawable.M;
    public static final int N = R.drawable.N;
    public static final int O = R.drawable.O;
    public static final int P = R.drawable.P;
    public static final int c = R.drawable.c;
    public static final int callCancel = R.drawable.callCancel;
    public static final int callEndedIcon = R.drawable.callEndedIcon;
    public static final int callHangUp = R.drawable.callHangUp;
    public static final int callIcon = R.drawable.callIcon;
    public static final int check_in_progress = R.drawable.check_in_progress;
    public static final int check_required = R.drawable.check_required;
    public static final int core_event_dialog_image = R.drawable.core_event_dialog_image;
    public static final int defaultUserIcon = R.drawable.defaultUserIcon;
    public static final int deleteIcon = R.drawable.deleteIcon;
    public static final int f = R.drawable.f;
    public static final int followIcon = R.drawable.followIcon;
    public static final int h = R.drawable.h;
    /**
     * himaIcon sits between h and icFollow by spelling; h alone sorts first because it is a prefix
     * of himaIcon.
     */
    public static final int himaIcon = R.drawable.himaIcon;
    public static final int icFollow = R.drawable.icFollow;
    public static final int icFollowPending = R.drawable.icFollowPending;
    public static final int icFollowPrivate = R.drawable.icFollowPrivate;
    public static final int icFollowRestricted = R.drawable.icFollowRestricted;
    public static final int icFollowing = R.drawable.icFollowing;
    public static final int icRetry = R.drawable.icRetry;
    /**
     * ic_step_subtitle_bottom follows icRetry because capital R (82) sorts before the underscore
     * (95). It comes before iconCircle because the underscore sorts before o (111).
     */
    public static final int ic_step_subtitle_bottom = R.drawable.ic_step_subtitle_bottom;
    public static final int iconCircle = R.drawable.iconCircle;
    /**
     * icon_playing follows iconCircle because capital C sorts before the underscore.
     */
    public static final int icon_playing = R.drawable.icon_playing;
    public static final int icon_stopped = R.drawable.icon_stopped;
    public static final int idCheckIcon = R.drawable.idCheckIcon;
    public static final int imagePlaceholder = R.drawable.imagePlaceholder;
    public static final int lockIcon = R.drawable.lockIcon;
    public static final int o = R.drawable.o;
    public static final int pendingIcon = R.drawable.pendingIcon;
    public static final int personIcon = R.drawable.personIcon;
    public static final int searchBackground = R.drawable.searchBackground;
    public static final int sendErrorIcon = R.drawable.sendErrorIcon;
    public static final int sendingIcon = R.drawable.sendingIcon;
    public static final int t = R.drawable.t;
    public static final int u = R.drawable.u;
    public static final int v = R.drawable.v;
    public static final int videoCallIcon = R.drawable.videoCallIcon;
    public static final int vipBannerIcon = R.drawable.vipBannerIcon;
    /**
     * The four vip_feature_icon fields run first, fourth, second, third, ordered by spelling
     * rather than by the numbers in their names.
     */
    public static final int vip_feature_icon_first = R.drawable.vip_feature_icon_first;
    public static final int vip_feature_icon_fourth = R.drawable.vip_feature_icon_fourth;
    public static final int vip_feature_icon_second = R.drawable.vip_feature_icon_second;
    public static final int vip_feature_icon_third = R.drawable.vip_feature_icon_third;
    /**
     * w comes last because it is the lowercase name latest in the alphabet.
     */
    public static final int w = R.drawable.w;
}
