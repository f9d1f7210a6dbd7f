/*
 * A Koin definition that builds a new WebRtcServicePresenter on each call from the account,
 * talking and incoming repositories resolved in the scope.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.WebRtcContract
import jp.garvafen.vivommoba.presenter.WebRtcServicePresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockWebRtcPresenterDefinition : Function2<Scope, ParametersHolder, WebRtcContract.Presenter> {
    /**
     * Unlike the talk presenter definitions, this one takes no View or Navigator from the
     * parameters, so callers need pass none.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): WebRtcContract.Presenter =
        WebRtcServicePresenter(
                scope.get(AccountRepository::class, null, null),
                scope.get(TalkingRepository::class, null, null),
                scope.get(IncomingRepository::class, null, null)
        )
}
