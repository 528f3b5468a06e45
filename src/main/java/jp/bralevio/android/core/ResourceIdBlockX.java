/*
 * Exposes two int ids whose literal values, set at initialization, differ by one.
 */
package jp.bralevio.android.core;

public final class ResourceIdBlockX
{
    public static final int resIdFirst;
    public static final int resIdSecond;

    static
    {
        resIdFirst = 2131820789;
        resIdSecond = 2131820790;
    }
}
