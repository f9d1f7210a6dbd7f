/*
 * Provides UserRepository for Koin in API and mock variants: the internal provider returns
 * ApiUserRepository and the public one MockUserRepository, without reading scope or parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiUserRepository
import jp.garvafen.vivommoba.repository.UserRepository
import jp.garvafen.vivommoba.repository.MockUserRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserRepositoryProvider :
    Function2<Scope, ParametersHolder, UserRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): UserRepository {
        return ApiUserRepository
    }
}

/**
 * Use in place of UserRepositoryProvider to back UserRepository with the mock.
 */
object MockUserRepositoryProvider : Function2<Scope, ParametersHolder, UserRepository> {

    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): UserRepository =
        MockUserRepository
}
