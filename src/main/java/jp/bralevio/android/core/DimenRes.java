/*
 * Exposes the single dimension id pageMargin with the same value as R.dimen.pageMargin.
 */
package jp.bralevio.android.core;

/**
 * Dimension resource ids, each the value of the R field of the same name.
 */
public final class DimenRes
{
    private DimenRes()
    {
    }

    public static final int pageMargin = R.dimen.pageMargin;
}
