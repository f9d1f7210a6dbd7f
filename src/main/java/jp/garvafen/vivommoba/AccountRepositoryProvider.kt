/*
 * Provides AccountRepository definitions in the Scope-and-parameters function shape Koin uses: one
 * yields ApiAccountRepository, the other MockAccountRepository, and both ignore their arguments.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.ApiAccountRepository
import jp.garvafen.vivommoba.repository.MockAccountRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccountRepositoryProvider :
    Function2<Scope, ParametersHolder, AccountRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AccountRepository {
        return ApiAccountRepository
    }
}

/**
 * Public, unlike the API provider, so it can be referenced from outside this module.
 */
object MockAccountRepositoryProvider : Function2<Scope, ParametersHolder, AccountRepository> {

    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): AccountRepository = MockAccountRepository
}
