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
 * Implements (Module) -> Unit, so Kotlin also accepts it where a Module.() -> Unit declaration is
 * expected.
 */
object AppModules : (Module) -> Unit {

    /**
     * run makes the module the receiver, so single and factory below register on it and the block
     * returns Unit.
     */
    override fun invoke(module: Module): Unit = module.run {

        // Each single keeps one shared instance per Koin container. "this" is the resolving Scope
        // and "it" holds any parameters passed at injection.
        single<AppVersionRepository> { AppVersionRepositoryDefinition(this, it) }
        single<AppRejectRepository> { AppRejectRepositoryDefinition(this, it) }

        single<AccountRepository> { AccountRepositoryDefinition(this, it) }

        single<TalkReservationRepository> { TalkReservationRepositoryDefinition(this, it) }
        single<TalkServerRepository> { TalkServerRepositoryDefinition(this, it) }
        single<TalkingRepository> { TalkingRepositoryDefinition(this, it) }
        single<IncomingRepository> { IncomingRepositoryDefinition(this, it) }

        single<UserRepository> { UserRepositoryDefinition(this, it) }

        single<LiveReservationRepository> { LiveReservationRepositoryDefinition(this, it) }
        single<LiveServerRepository> { LiveServerRepositoryDefinition(this, it) }
        single<LiveRepository> { LiveRepositoryDefinition(this, it) }

        // Query services are singles too, so every caller shares one instance.
        single<TalkStartQueryService> { TalkStartQueryServiceDefinition(this, it) }
        single<LiveStartQueryService> { LiveStartQueryServiceDefinition(this, it) }

        single<AppAvailableQueryService> { AppAvailableQueryServiceDefinition(this, it) }

        // Presenters are factories, so each request builds a new instance and none is shared
        // between screens.
        factory<ApplicationContract.Presenter> { ApplicationPresenterDefinition(this, it) }

        factory<NotificationContract.Presenter> { NotificationPresenterDefinition(this, it) }
        factory<WebRtcContract.Presenter> { WebRtcPresenterDefinition(this, it) }

        factory<SplashContract.Presenter> { SplashPresenterDefinition(this, it) }
        factory<TopContract.Presenter> { TopPresenterDefinition(this, it) }
        factory<AudioTalkContract.Presenter> { AudioTalkPresenterDefinition(this, it) }
        factory<VideoTalkContract.Presenter> { VideoTalkPresenterDefinition(this, it) }
        factory<LiveStreamingContract.Presenter> { LiveStreamingPresenterDefinition(this, it) }

        factory<NotificationDialogContract.Presenter> { NotificationDialogPresenterDefinition(this, it) }

        factory<DmyTopContract.Presenter> { DmyTopPresenterDefinition(this, it) }
        factory<DmyAudioTalkContract.Presenter> { DmyAudioTalkPresenterDefinition(this, it) }
    }

}
