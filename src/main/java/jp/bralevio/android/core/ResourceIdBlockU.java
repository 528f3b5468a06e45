/*
 * Exposes one int id, assigned from a literal when the class initializes.
 */
package jp.bralevio.android.core;

public final class ResourceIdBlockU
{
    public static final int resIdSingle;

    static
    {
        resIdSingle = 2131623944;
    }
}
