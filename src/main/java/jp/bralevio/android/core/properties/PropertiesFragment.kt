package jp.bralevio.android.core.properties

import jp.bralevio.android.core.base.BaseFragment

/** The screen AppNavigator.openProperties hosts in SingleFragmentActivity. */
class PropertiesFragment : BaseFragment()
