/*
 * A Koin definition that returns the MockLiveRepository object for every LiveRepository request,
 * so all consumers receive one shared instance and scope and parameters go unused.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.LiveRepository
import jp.garvafen.vivommoba.repository.MockLiveRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockLiveRepositoryDefinition : Function2<Scope, ParametersHolder, LiveRepository> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): LiveRepository = MockLiveRepository
}
