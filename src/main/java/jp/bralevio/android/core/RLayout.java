/*
 * Re-exposes one layout resource id as a static int constant for other code.
 */
package jp.bralevio.android.core;

/**
 * Layout resource ids, each the value of the R field of the same name.
 */
public final class RLayout
{
    private RLayout()
    {
    }

    public static final int activityAccountInput = R.layout.activityAccountInput;
}
