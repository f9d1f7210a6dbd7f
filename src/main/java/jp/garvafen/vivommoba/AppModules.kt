/*
 * Registers the app's dependency bindings into a Koin module when AppModules is invoked with that
 * module. Repositories and query services are bound with single, so Koin builds each one on its
 * first request and hands back that same instance afterwards. Presenters are bound with factory,
 * so every request builds a new one. Each binding lambda passes the resolving Scope (this) and the
 * caller's ParametersHolder (it) to a definition object, which decides how that type is
 * constructed.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.ApplicationContract
import jp.garvafen.vivommoba.contract.AudioTalkContract
import jp.garvafen.vivommoba.contract.DmyAudioTalkContract
import jp.garvafen.vivommoba.contract.DmyTopContract
import jp.garvafen.vivommoba.contract.LiveStreamingContract
import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.contract.NotificationDialogContract
import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.contract.VideoTalkContract
import jp.garvafen.vivommoba.contract.WebRtcContract
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.AppRejectRepository
import jp.garvafen.vivommoba.repository.AppVersionRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.LiveRepository
import jp.garvafen.vivommoba.repository.LiveReservationRepository
import jp.garvafen.vivommoba.repository.LiveServerRepository
import jp.garvafen.vivommoba.repository.TalkReservationRepository
import jp.garvafen.vivommoba.repository.TalkServerRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.repository.UserRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import org.koin.core.module.Module

/**
 * Because AppModules is a plain (Module) -> Unit function, it can be passed to or called on any
 * Module that should receive these bindings.
 */
object AppModules : (Module) -> Unit {

    /**
     * run makes the module the receiver, so the single and factory calls below add their bindings
     * to that module.
     */
    override fun invoke(module: Module): Unit = module.run {

        // Each single binding is keyed by the interface named in angle brackets, so callers must
        // request AppVersionRepository and similar types, not the definition's own return type.
        single<AppVersionRepository> { AppVersionRepositoryDefinition(this, it) }
        single<AppRejectRepository> { AppRejectRepositoryDefinition(this, it) }

        single<AccountRepository> { AccountRepositoryProvider(this, it) }

        single<TalkReservationRepository> { TalkReservationRepositoryProvider(this, it) }
        single<TalkServerRepository> { TalkServerRepositoryProvider(this, it) }
        single<TalkingRepository> { TalkingRepositoryProvider(this, it) }
        single<IncomingRepository> { IncomingRepositoryProvider(this, it) }

        single<UserRepository> { UserRepositoryProvider(this, it) }

        single<LiveReservationRepository> { LiveReservationRepositoryProvider(this, it) }
        single<LiveServerRepository> { LiveServerRepositoryDefinition(this, it) }
        single<LiveRepository> { LiveRepositoryDefinition(this, it) }

        single<TalkStartQueryService> { TalkStartQueryServiceDefinition(this, it) }
        single<LiveStartQueryService> { LiveStartQueryServiceDefinition(this, it) }

        single<AppAvailableQueryService> { AppAvailableQueryServiceDefinition(this, it) }

        // From here on factory is used, so two requests for the same presenter type get two
        // separate instances, each built with the parameters of its own request.
        factory<ApplicationContract.Presenter> { ApplicationPresenterDefinition(this, it) }

        factory<NotificationContract.Presenter> { NotificationPresenterDefinition(this, it) }
        factory<WebRtcContract.Presenter> { WebRtcPresenterDefinition(this, it) }

        factory<SplashContract.Presenter> { SplashPresenterDefinition(this, it) }
        factory<TopContract.Presenter> { TopPresenterDefinition(this, it) }
        factory<AudioTalkContract.Presenter> { AudioTalkPresenterFactory(this, it) }
        factory<VideoTalkContract.Presenter> { VideoTalkPresenterFactory(this, it) }
        factory<LiveStreamingContract.Presenter> { LiveStreamingPresenterFactory(this, it) }

        factory<NotificationDialogContract.Presenter> { NotificationDialogPresenterFactory(this, it) }

        factory<DmyTopContract.Presenter> { DmyTopPresenterFactory(this, it) }
        factory<DmyAudioTalkContract.Presenter> { DmyAudioTalkPresenterFactory(this, it) }
    }

}
