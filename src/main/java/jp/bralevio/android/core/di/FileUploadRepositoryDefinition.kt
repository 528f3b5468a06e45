/*
 * Builds a PhotoUploader from AppApi, FileUploadApi and FileCache taken from the Koin scope,
 * without reading the definition parameters.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.FileUploadApi
import jp.bralevio.android.core.chat2.PhotoUploader
import jp.bralevio.android.core.store.FileCache
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FileUploadRepositoryDefinition : Function2<Scope, DefinitionParameters, PhotoUploader> {

    override fun invoke(scope: Scope, params: DefinitionParameters): PhotoUploader {
        // FileUploadApi is whatever the container provides for that type, and
        // FileUploadApiDefinition in this package can supply it from the qualified Retrofit.
        val fileUploadRepository = PhotoUploader(
            scope.get<AppApi>(),
            scope.get<FileUploadApi>(),
            scope.get<FileCache>()
        )
        return fileUploadRepository
    }
}
