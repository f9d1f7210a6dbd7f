/*
 * A Koin definition that builds a fresh ApplicationPresenter on each call, wiring in the
 * AccountRepository found in the calling scope.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.ApplicationContract
import jp.garvafen.vivommoba.presenter.ApplicationPresenter
import jp.garvafen.vivommoba.repository.AccountRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockApplicationPresenterDefinition : Function2<Scope, ParametersHolder, ApplicationContract.Presenter> {
    /**
     * Parameters are ignored. The null qualifier and null parameters ask Koin for the unqualified
     * AccountRepository binding, and resolution fails if none is registered.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder):
        ApplicationContract.Presenter = ApplicationPresenter(scope.get(AccountRepository::class, null,
            null))
}
