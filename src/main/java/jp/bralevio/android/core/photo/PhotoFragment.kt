package jp.bralevio.android.core.photo

import jp.bralevio.android.core.base.BaseFragment

/** A screen SingleFragmentActivity hosts; its arguments, if any, come attached by the host. */
class PhotoFragment : BaseFragment()
