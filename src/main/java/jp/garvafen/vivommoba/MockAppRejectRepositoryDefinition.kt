/*
 * A Koin definition that answers every request for an AppRejectRepository with the
 * MockAppRejectRepository object, so each resolution yields that same instance and scope and
 * parameters go unused.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AppRejectRepository
import jp.garvafen.vivommoba.repository.MockAppRejectRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockAppRejectRepositoryDefinition : Function2<Scope, ParametersHolder, AppRejectRepository> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppRejectRepository = MockAppRejectRepository
}
