/*
 * Exposes two int ids, set from literals one apart at class initialization.
 */
package jp.bralevio.android.core;

public final class ResourceIdBlockV
{
    public static final int resIdFirst;
    public static final int resIdSecond;

    static
    {
        resIdFirst = 2131689510;
        resIdSecond = 2131689511;
    }
}
