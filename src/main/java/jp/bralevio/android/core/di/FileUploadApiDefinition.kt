/*
 * Creates the Retrofit implementation of FileUploadApi from the Retrofit instance registered under
 * the ExternalRetrofit qualifier.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.api.FileUploadApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object FileUploadApiDefinition : Function2<Scope, DefinitionParameters, FileUploadApi> {
    override fun invoke(scope: Scope, params: DefinitionParameters): FileUploadApi {
        // The qualifier selects one specific named Retrofit, while an unqualified get would look
        // up a different definition.
        val retrofit = scope.get<Retrofit>(named("ExternalRetrofit"))
        return retrofit.create(FileUploadApi::class.java)
    }
}
