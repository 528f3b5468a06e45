/*
 * Gathers view ids, plus one drawable id, as static int constants, so Java and Kotlin code can
 * refer to them through one class instead of the generated R. Each value is read from R when this
 * class is initialized, and each constant name mirrors its resource name.
 */
package jp.bralevio.android.core;

/**
 * View ids (and the label icon drawable), each the value of the R field of the same name.
 */
public final class ResourceIds
{
    /**
     * No instances; the class only carries constants.
     */
    private ResourceIds()
    {
    }

    /**
     * These view ids are meant for findViewById-style lookups in layouts that declare them; a
     * lookup in a layout without the id yields null.
     */
    public static final int bottomView = R.id.bottomView;
    public static final int button = R.id.button;
    public static final int cardSubtitleText = R.id.cardSubtitleText;
    public static final int cardTitleText = R.id.cardTitleText;
    public static final int constraintContainer = R.id.constraintContainer;
    public static final int emptyText = R.id.emptyText;
    public static final int firstIcon = R.id.firstIcon;
    public static final int firstLayout = R.id.firstLayout;
    public static final int firstText = R.id.firstText;
    public static final int footerText = R.id.footerText;
    public static final int frameBottom = R.id.frameBottom;
    public static final int frameExtra = R.id.frameExtra;
    public static final int frameText = R.id.frameText;
    public static final int frameTop = R.id.frameTop;
    public static final int hintText = R.id.hintText;
    public static final int icon = R.id.icon;
    public static final int image = R.id.image;
    public static final int imageTwo = R.id.imageTwo;
    public static final int inputField = R.id.inputField;
    public static final int itemGroup = R.id.itemGroup;
    /**
     * Unlike its neighbours this is a drawable id, not a view id, so pass it where a drawable
     * resource is expected rather than to a view lookup.
     */
    public static final int labelIcon = R.drawable.labelIcon;
    public static final int labelText = R.id.labelText;
    public static final int linearContent = R.id.linearContent;
    public static final int listView = R.id.listView;
    public static final int pager = R.id.pager;
    public static final int recyclerList = R.id.recyclerList;
    public static final int secondText = R.id.secondText;
    public static final int sectionOne = R.id.sectionOne;
    public static final int sectionThree = R.id.sectionThree;
    public static final int sectionTitle = R.id.sectionTitle;
    public static final int sectionTwo = R.id.sectionTwo;
    public static final int submitButton = R.id.submitButton;
    public static final int subtitleText = R.id.subtitleText;
    public static final int text = R.id.text;
    /**
     * The textOne to textSeven constants are sorted alphabetically rather than by number, so
     * textFive comes before textOne.
     */
    public static final int textFive = R.id.textFive;
    public static final int textFour = R.id.textFour;
    public static final int textOne = R.id.textOne;
    public static final int textSeven = R.id.textSeven;
    public static final int textSix = R.id.textSix;
    public static final int textThree = R.id.textThree;
    public static final int textTwo = R.id.textTwo;
    public static final int textView = R.id.textView;
    public static final int thirdIcon = R.id.thirdIcon;
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarImageOne = R.id.toolbarImageOne;
    public static final int toolbarImageTwo = R.id.toolbarImageTwo;
    public static final int topView = R.id.topView;
    public static final int valueText = R.id.valueText;
}
