/*
 * Builds the top screen presenter for Koin. It combines two positional parameters from the caller
 * with the account repository and the talk-start and live-start query services from the scope, and
 * makes a new TopPresenter on every call.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.presenter.TopPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Parameters are read only at indices 0 and 1, so any further entries a caller passes are ignored.
 */
object MockTopPresenterDefinition : Function2<Scope, ParametersHolder, TopContract.Presenter> {
    /**
     * Index 0 must be a TopContract.View and index 1 a TopContract.Navigator. Both query services
     * must also be resolvable from this same scope.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): TopContract.Presenter =
        TopPresenter(parameters.elementAt(0, TopContract.View::class),
                parameters.elementAt(1, TopContract.Navigator::class),
                scope.get(AccountRepository::class, null, null),
                scope.get(TalkStartQueryService::class, null, null),
                scope.get(LiveStartQueryService::class, null, null)
        )
}
