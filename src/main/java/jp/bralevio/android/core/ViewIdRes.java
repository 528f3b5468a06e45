/*
 * Re-exposes the container view id as a static int constant.
 */
package jp.bralevio.android.core;

/**
 * View ids, each the value of the R field of the same name.
 */
public final class ViewIdRes
{
    private ViewIdRes()
    {
    }

    public static final int container = R.id.container;
}
