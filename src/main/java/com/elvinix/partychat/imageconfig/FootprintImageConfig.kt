/*
 * Builds the footprint feed factory with the circular loader key and an empty-state drawable,
 * passing the feature config through unchanged.
 */
package com.elvinix.partychat.imageconfig

import com.elvinix.partychat.R
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.animation.FootprintFeedFactory

class FootprintImageConfig(featureConfig: FeatureConfig) : FootprintFeedFactory(
    featureConfig,
    "circle_image_loader",
    R.drawable.my_img_empty_footprint
)
