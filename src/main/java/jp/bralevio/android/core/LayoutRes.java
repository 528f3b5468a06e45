/*
 * Exposes each layout resource id as a static int equal to the R.layout field of that name, and
 * the private constructor keeps the class from being instantiated. Renaming or removing a layout
 * breaks compilation here until its field is changed too, so the field list must match the layout
 * files. Fields run in ASCII order: uppercase letters first, then the underscore, then lowercase.
 * A name also sorts before any longer name that starts with it.
 */
package jp.bralevio.android.core;

/**
 * Layout resource ids, each the value of the R field of the same name.
 */
public final class LayoutRes
{
    private LayoutRes()
    {
    }

    public static final int activityBlocking = R.layout.activityBlocking;
    public static final int activityConversation = R.layout.activityConversation;
    public static final int activityHashtag = R.layout.activityHashtag;
    public static final int activityShowSelectedImages = R.layout.activityShowSelectedImages;
    /**
     * activity_single_fragment follows activityShowSelectedImages because capital S (83) sorts
     * before the underscore (95).
     */
    public static final int activity_single_fragment = R.layout.activity_single_fragment;
    public static final int avatar = R.layout.avatar;
    /**
     * buttonFab comes before buttonPanel because F sorts before P.
     */
    public static final int buttonFab = R.layout.buttonFab;
    public static final int buttonPanel = R.layout.buttonPanel;
    public static final int callUserVideo = R.layout.callUserVideo;
    public static final int card = R.layout.card;
    public static final int cardItem = R.layout.cardItem;
    public static final int card_image = R.layout.card_image;
    public static final int constraintButton = R.layout.constraintButton;
    public static final int constraint_buttons = R.layout.constraint_buttons;
    /**
     * constraint_images follows constraint_buttons because the letter after the shared prefix, i,
     * comes after b.
     */
    public static final int constraint_images = R.layout.constraint_images;
    public static final int core_item_region = R.layout.core_item_region;
    public static final int country_code_picker = R.layout.country_code_picker;
    public static final int detail = R.layout.detail;
    /**
     * detail2 follows detail because a name sorts before any longer name that starts with it.
     */
    public static final int detail2 = R.layout.detail2;
    public static final int filterPanel = R.layout.filterPanel;
    public static final int form = R.layout.form;
    public static final int form2 = R.layout.form2;
    public static final int formToolbar = R.layout.formToolbar;
    public static final int frame = R.layout.frame;
    public static final int frameCard = R.layout.frameCard;
    /**
     * frame_image_text follows frameCard because capital C sorts before the underscore.
     */
    public static final int frame_image_text = R.layout.frame_image_text;
    public static final int genderSelectionImageView = R.layout.genderSelectionImageView;
    public static final int headerInclude = R.layout.headerInclude;
    public static final int iconLabel = R.layout.iconLabel;
    public static final int imageText = R.layout.imageText;
    public static final int imageTextItem = R.layout.imageTextItem;
    public static final int imageTextView = R.layout.imageTextView;
    public static final int itemUser = R.layout.itemUser;
    /**
     * The names that start with layout form one block, ordered by the first letter after layout.
     */
    public static final int layoutBarrierList = R.layout.layoutBarrierList;
    public static final int layoutButtonPanel2 = R.layout.layoutButtonPanel2;
    public static final int layoutComplexLayout = R.layout.layoutComplexLayout;
    public static final int layoutFlexbox = R.layout.layoutFlexbox;
    public static final int layoutFrameText = R.layout.layoutFrameText;
    public static final int layoutImageDetail = R.layout.layoutImageDetail;
    public static final int layoutImageGrid2 = R.layout.layoutImageGrid2;
    public static final int layoutImageInclude = R.layout.layoutImageInclude;
    public static final int layoutImageIncludeText = R.layout.layoutImageIncludeText;
    public static final int layoutImageText3 = R.layout.layoutImageText3;
    public static final int layoutImageViewer = R.layout.layoutImageViewer;
    public static final int layoutLinearLayout = R.layout.layoutLinearLayout;
    public static final int layoutPhotoText = R.layout.layoutPhotoText;
    public static final int layoutProgress = R.layout.layoutProgress;
    /**
     * layoutRadioButton2 sits between layoutProgress and layoutRecyclerView because a sorts before
     * e at the second letter after the prefix.
     */
    public static final int layoutRadioButton2 = R.layout.layoutRadioButton2;
    public static final int layoutRecyclerView = R.layout.layoutRecyclerView;
    public static final int layoutSegmentedRadio = R.layout.layoutSegmentedRadio;
    public static final int layoutTabPager2 = R.layout.layoutTabPager2;
    public static final int layoutTextImage = R.layout.layoutTextImage;
    public static final int layoutTextPair = R.layout.layoutTextPair;
    public static final int layoutTwoText = R.layout.layoutTwoText;
    public static final int layoutWebViewToolbar = R.layout.layoutWebViewToolbar;
    public static final int list = R.layout.list;
    public static final int listEmptyView = R.layout.listEmptyView;
    public static final int listPanel = R.layout.listPanel;
    public static final int menuButton = R.layout.menuButton;
    public static final int menuItem = R.layout.menuItem;
    /**
     * native_ad_frame and native_ad_linear follow menuItem because n comes after m; their
     * underscores only matter against names that share a prefix.
     */
    public static final int native_ad_frame = R.layout.native_ad_frame;
    public static final int native_ad_linear = R.layout.native_ad_linear;
    public static final int nestedScroll = R.layout.nestedScroll;
    public static final int pager = R.layout.pager;
    public static final int progressItem = R.layout.progressItem;
    public static final int refreshList = R.layout.refreshList;
    public static final int relativeText = R.layout.relativeText;
    public static final int scrollLayout = R.layout.scrollLayout;
    public static final int searchScreen = R.layout.searchScreen;
    /**
     * searchScreen2 follows searchScreen because it is the longer name with the same start.
     */
    public static final int searchScreen2 = R.layout.searchScreen2;
    public static final int singleImage = R.layout.singleImage;
    public static final int switch_constraint = R.layout.switch_constraint;
    public static final int tabPager = R.layout.tabPager;
    /**
     * text, textOnly and textView run shortest first, then O before V.
     */
    public static final int text = R.layout.text;
    public static final int textOnly = R.layout.textOnly;
    public static final int textView = R.layout.textView;
    public static final int threeSection = R.layout.threeSection;
    public static final int tileGrid = R.layout.tileGrid;
    public static final int toolbar = R.layout.toolbar;
    public static final int tripleIcon = R.layout.tripleIcon;
    public static final int twoImage = R.layout.twoImage;
    public static final int vip_banner = R.layout.vip_banner;
    /**
     * yayBanner comes before yay_app_banner because capital B (66) sorts before the underscore
     * (95).
     */
    public static final int yayBanner = R.layout.yayBanner;
    public static final int yay_app_banner = R.layout.yay_app_banner;
}
