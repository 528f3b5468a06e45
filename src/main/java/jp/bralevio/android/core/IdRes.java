/*
 * Exposes a few view ids as static ints equal to the R.id fields of the same names; the class
 * cannot be instantiated.
 */
package jp.bralevio.android.core;

/**
 * View ids, each the value of the R field of the same name.
 */
public final class IdRes
{
    private IdRes()
    {
    }

    public static final int container = R.id.container;
    public static final int emptyDescription = R.id.emptyDescription;
    public static final int emptyImage = R.id.emptyImage;
    public static final int emptyTitle = R.id.emptyTitle;
    /**
     * fragmentContainer and genderSegmentedGroup fall between the female and male pairs only
     * because of ASCII order.
     */
    public static final int femaleGenderButton = R.id.femaleGenderButton;
    public static final int femaleGenderCheckView = R.id.femaleGenderCheckView;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int genderSegmentedGroup = R.id.genderSegmentedGroup;
    public static final int maleGenderButton = R.id.maleGenderButton;
    public static final int maleGenderCheckView = R.id.maleGenderCheckView;
    public static final int noneGenderButton = R.id.noneGenderButton;
    public static final int noneGenderCheckView = R.id.noneGenderCheckView;
}
