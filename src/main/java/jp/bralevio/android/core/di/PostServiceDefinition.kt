/*
 * Assembles a PostManager from UserInteractor, PostInteractor and AnalyticsTracker resolved from
 * the Koin scope.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.post.PostManager
import jp.bralevio.android.core.analytics.AnalyticsTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PostServiceDefinition : Function2<Scope, DefinitionParameters, PostManager> {

    override fun invoke(scope: Scope, params: DefinitionParameters): PostManager {
        // Resolving PostInteractor can in turn run PostRepositoryDefinition and its own lookups,
        // so PostManager can depend indirectly on PhotoUploader and ApiConfig too.
        val postService = PostManager(
            scope.get<UserInteractor>(),
            scope.get<PostInteractor>(),
            scope.get<AnalyticsTracker>()
        )
        return postService
    }
}
