/*
 * Creates the application-level presenter for Koin from the AccountRepository resolved in the
 * scope; the holder is never read, so resolving it with empty parameters is enough.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.ApplicationContract
import jp.garvafen.vivommoba.presenter.ApplicationPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApplicationPresenterDefinition : Function2<Scope, ParametersHolder, ApplicationContract.Presenter> {
    override fun invoke(scope: Scope, holder: ParametersHolder): ApplicationContract.Presenter {
        return ApplicationPresenter(scope.get<AccountRepository>())
    }
}
