/*
 * Re-exposes the raw ringtone resource id as a static int constant.
 */
package jp.bralevio.android.core;

/**
 * Raw resource ids, each the value of the R field of the same name.
 */
public final class RawRes
{
    private RawRes()
    {
    }

    public static final int ringtone = R.raw.ringtone;
}
