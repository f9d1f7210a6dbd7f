/*
 * Builds the WebRtc presenter for Koin as a WebRtcServicePresenter holding the account, talking
 * and incoming repositories resolved from the scope.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.WebRtcContract
import jp.garvafen.vivommoba.presenter.WebRtcServicePresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WebRtcPresenterDefinition : Function2<Scope, ParametersHolder, WebRtcContract.Presenter> {
    override fun invoke(scope: Scope, holder: ParametersHolder): WebRtcContract.Presenter {
        // Unlike the Top, Splash and Notification definitions, the holder is never read, so no
        // view or navigator reaches this presenter.
        return WebRtcServicePresenter(
                scope.get<AccountRepository>(),
                scope.get<TalkingRepository>(),
                scope.get<IncomingRepository>()
        )
    }
}
