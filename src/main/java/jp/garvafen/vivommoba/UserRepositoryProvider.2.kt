package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.MockUserRepository
import jp.garvafen.vivommoba.repository.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object UserRepositoryProvider : Function2<Scope, ParametersHolder, UserRepository> {

    /**
     * Ignores both arguments and always returns the single MockUserRepository object.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): UserRepository =
        MockUserRepository
}
