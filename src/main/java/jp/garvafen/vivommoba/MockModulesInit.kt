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
 * Registers every binding into the module it is handed, so that module is mutated in place and
 * nothing is returned.
 */
object MockModulesInit : Function1<Module, Unit> {

  override fun invoke(domainModule: Module): Unit = with(domainModule) {
    // Each single is built lazily on first lookup and then shared, so repositories and query
    // services keep one state for the whole Koin container.
    single<AppVersionRepository> { MockAppVersionRepositoryDefinition(this, it) }
    single<AppRejectRepository> { MockModules2Definition(this, it) }
    single<AccountRepository> { MockModules3Definition(this, it) }
    single<TalkReservationRepository> { MockModules4Definition(this, it) }
    single<TalkServerRepository> { MockModules5Definition(this, it) }
    single<TalkingRepository> { MockModules6Definition(this, it) }
    single<IncomingRepository> { MockModules7Definition(this, it) }
    single<UserRepository> { MockModules8Definition(this, it) }
    single<LiveReservationRepository> { MockModules9Definition(this, it) }
    single<LiveServerRepository> { MockModules10Definition(this, it) }
    single<LiveRepository> { MockModules11Definition(this, it) }
    single<TalkStartQueryService> { MockModules12Definition(this, it) }
    single<LiveStartQueryService> { MockModules13Definition(this, it) }
    single<AppAvailableQueryService> { MockModules14Definition(this, it) }

    // Factories build a fresh presenter on every lookup, so no presenter state carries over
    // between screens or repeated injections.
    factory<ApplicationContract.Presenter> { MockModules15Definition(this, it) }
    // notification
    factory<NotificationContract.Presenter> { MockModules16Definition(this, it) }
    // webrtc
    factory<WebRtcContract.Presenter> { MockModules17Definition(this, it) }
    // splash
    factory<SplashContract.Presenter> { MockModules18Definition(this, it) }
    // top
    factory<TopContract.Presenter> { MockModules19Definition(this, it) }
    // AudioTalk
    factory<AudioTalkContract.Presenter> { MockModules20Definition(this, it) }
    // VideoTalk
    factory<VideoTalkContract.Presenter> { MockModules21Definition(this, it) }
    // LiveStreaming
    factory<LiveStreamingContract.Presenter> { LiveStreamingPresenterFactory(this, it) }
    // NotificationDialog
    factory<NotificationDialogContract.Presenter> { NotificationDialogPresenterFactory(this, it) }
    factory<DmyTopContract.Presenter> { DmyTopPresenterFactory(this, it) }
    factory<DmyAudioTalkContract.Presenter> { DmyAudioTalkPresenterFactory(this, it) }
  }
}
