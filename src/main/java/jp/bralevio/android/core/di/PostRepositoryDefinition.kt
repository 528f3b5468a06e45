/*
 * Builds a PostInteractor from five scope dependencies. Two of them, PhotoUploader and
 * UserInteractor, have their own definitions in this package.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat2.ApiConfig
import jp.bralevio.android.core.chat2.PhotoUploader
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PostRepositoryDefinition : Function2<Scope, DefinitionParameters, PostInteractor> {

    override fun invoke(scope: Scope, params: DefinitionParameters): PostInteractor {
        // Positional arguments follow the PostInteractor constructor, with ApiConfig first and
        // FeatureConfig last, so any reordering needs the same change in the constructor.
        val postRepository = PostInteractor(
            scope.get<ApiConfig>(),
            scope.get<AppApi>(),
            scope.get<PhotoUploader>(),
            scope.get<UserInteractor>(),
            scope.get<FeatureConfig>()
        )
        return postRepository
    }
}
