/*
 * Supplies the app-level Presenter lazily as a function object: each call resolves the Presenter
 * from the Koin scope of the stored ComponentCallbacks, using the given qualifier and parameter
 * factory.
 */
package jp.garvafen.vivommoba

import android.content.ComponentCallbacks
import jp.garvafen.vivommoba.contract.ApplicationContract
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Presenterインスタンスを取得する
 * @param callbacks インスタンスが保持されるAPIを持つインターフェイス
 * @param qualifier インスタンスの識別子
 * @param parameters インスタンス生成用のパラメータ
 */
internal class PresenterProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> ApplicationContract.Presenter {

    /**
     * Resolves again on every invoke, so whether the same instance comes back depends on the Koin
     * definition's scope.
     */
    override fun invoke(): ApplicationContract.Presenter =
        callbacks.getKoinScope().get<ApplicationContract.Presenter>(qualifier, parameters)
}
