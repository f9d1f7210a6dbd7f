/*
 * Application entry point that prepares process-wide services in onCreate: it stores itself in a
 * static slot, plants a Timber tree, starts Koin with the module built by AppModules, sets up
 * Picasso and Firebase, and finally starts the injected application presenter. The presenter is
 * injected lazily, so Koin first builds it at presenter.start(), after startKoin has run; touching
 * it earlier would fail because no Koin context exists yet. onTerminate stops the same presenter,
 * and the other lifecycle callbacks only log.
 */
package jp.garvafen.vivommoba

import android.app.Application
import android.content.res.Configuration
import com.google.firebase.FirebaseApp
import com.squareup.picasso.Picasso
import jp.garvafen.vivommoba.contract.ApplicationContract
import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.contract.WebRtcContract
import jp.garvafen.vivommoba.infrastructure.logger.ReleaseTree
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.ApiAccountRepository
import jp.garvafen.vivommoba.repository.ApiIncomingRepository
import jp.garvafen.vivommoba.repository.ApiLiveReservationRepository
import jp.garvafen.vivommoba.repository.ApiTalkReservationRepository
import jp.garvafen.vivommoba.repository.ApiTalkServerRepository
import jp.garvafen.vivommoba.repository.ApiTalkingRepository
import jp.garvafen.vivommoba.repository.ApiUserRepository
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
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import timber.log.Timber

class MyApplication : Application() {

    companion object {

        /**
         * Reading instance before onCreate has assigned _instance throws NullPointerException
         * through the !! operator.
         */
        val instance:MyApplication get() = _instance!!

        private var _instance: MyApplication? = null
    }

    /**
     * Koin's inject is a lazy delegate resolved on first access with an empty parameter list, so
     * nothing may read it before startKoin.
     */
    private val presenter: ApplicationContract.Presenter by inject { parametersOf() }

    /**
     * Each entry maps a contract interface to a Definition object or repository reference; factory
     * builds a new object on every request, while single builds once and reuses it for the Koin
     * context's lifetime.
     */
    private val appModules = module {
        // The it argument forwards the caller's parametersOf list, which the Top, Splash and
        // Notification definitions read by position.
        factory<ApplicationContract.Presenter> { ApplicationPresenterDefinition(this, it) }
        factory<TopContract.Presenter> { TopPresenterDefinition(this, it) }
        factory<NotificationContract.Presenter> { NotificationPresenterDefinition(this, it) }
        factory<SplashContract.Presenter> { SplashPresenterDefinition(this, it) }
        factory<WebRtcContract.Presenter> { WebRtcPresenterDefinition(this, it) }
        single<TalkStartQueryService> { TalkStartQueryServiceDefinition(this, it) }
        single<LiveStartQueryService> { LiveStartQueryServiceDefinition(this, it) }
        single<AppAvailableQueryService> { AppAvailableQueryServiceDefinition(this, it) }
        single<AccountRepository> { ApiAccountRepository }
        single<TalkReservationRepository> { ApiTalkReservationRepository }
        single<IncomingRepository> { ApiIncomingRepository }
        single<TalkingRepository> { ApiTalkingRepository }
        single<TalkServerRepository> { ApiTalkServerRepository }
        single<UserRepository> { ApiUserRepository }
        single<LiveRepository> { LiveRepositoryDefinition(this, it) }
        single<LiveServerRepository> { LiveServerRepositoryDefinition(this, it) }
        single<LiveReservationRepository> { ApiLiveReservationRepository }
        single<AppVersionRepository> { AppVersionRepositoryDefinition(this, it) }
        single<AppRejectRepository> { AppRejectRepositoryDefinition(this, it) }
    }

    private val mockModules = module {
        MockModulesInit(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that everything later in onCreate, including the presenter start, can
        // already reach MyApplication.instance.
        _instance = this

        // Planted before the first log call, since Timber drops messages while no tree is planted.
        Timber.plant(ReleaseTree())
        Timber.i(".")

        // startKoin installs the global Koin context and throws if called again in the same
        // process, so it runs here in Application.onCreate, once per process.
        startKoin {
            androidContext(this@MyApplication)
            // AppModules is the fullest module: it also holds the six talk, live, dialog and dmy
            // presenters that appModules above lacks.
            modules(module { AppModules(this) })
        }

        // Turns off Picasso's debug indicators, the coloured corner marks showing whether an image
        // came from memory, disk or network.
        Picasso.with(this).setIndicatorsEnabled(false)
        // Initializes the default Firebase app from this context before later code asks for
        // Firebase services.
        FirebaseApp.initializeApp(this)
        // First access of the lazy delegate, so this is where Koin actually builds the application
        // presenter.
        presenter.start()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.i(".")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Timber.i(".")
    }

    override fun onTerminate() {
        super.onTerminate()
        Timber.i(".")
        // Pairs with start() in onCreate; the platform calls onTerminate only in emulated
        // processes, not on production devices.
        presenter.stop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The level is not inspected; every trim level produces the same log line.
        Timber.i(".")
    }
}
