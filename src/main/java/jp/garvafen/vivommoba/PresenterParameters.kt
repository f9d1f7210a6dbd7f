/*
 * Supplies an empty Koin parameter holder, built fresh on every call.
 */
package jp.garvafen.vivommoba

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

object PresenterParameters : Function0<ParametersHolder> {
  override fun invoke() = parametersOf()
}
