/*
 * A Koin definition that returns the MockLiveServerRepository object for each LiveServerRepository
 * request, so every resolution yields that same instance and scope and parameters go unused.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.LiveServerRepository
import jp.garvafen.vivommoba.repository.MockLiveServerRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockLiveServerRepositoryDefinition : Function2<Scope, ParametersHolder, LiveServerRepository> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): LiveServerRepository =
        MockLiveServerRepository
}
