/*
 * Re-exposes the fragment container view id as a static int constant.
 */
package jp.bralevio.android.core;

/**
 * View ids, each the value of the R field of the same name.
 */
public final class RId
{
    private RId()
    {
    }

    public static final int fragmentContainer = R.id.fragmentContainer;
}
