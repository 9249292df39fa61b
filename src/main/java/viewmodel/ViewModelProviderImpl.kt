package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelProvider.OnRequeryFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.KClass
import viewmodel.keys.ViewModelKeys

/**
 * Simple ViewModel provider class.
 *
 * Returns the [ViewModel] kept in the [store] under a key if it is of the requested class,
 * otherwise creates one with the [factory] and keeps it in the [store] under that key.
 */
public class ViewModelProviderImpl(
	private val store: ViewModelStore,
	private val factory: Factory,
	private val extras: CreationExtras
) {

	public fun <T : ViewModel> getViewModel(
		modelClass: KClass<T>,
		key: String = ViewModelKeys.defaultKey(modelClass)
	): T {
		val viewModel = store[key]
		// False for null and for another class under the same key; the new model then replaces
		// that entry.
		if (modelClass.isInstance(viewModel)) {
			if (factory is OnRequeryFactory) {
				// isInstance passed, so viewModel is not null here.
				factory.onRequery(viewModel!!)
			}
			@Suppress("UNCHECKED_CAST")
			return viewModel as T
		}
		val modelExtras = MutableCreationExtras(extras)
		// Passes the key to the factory alongside the caller's extras, which are copied, not
		// changed.
		modelExtras[ViewModelKeys.ViewModelKey] = key
		val newViewModel = factory.create(modelClass.java, modelExtras)
		store.put(key, newViewModel)
		return newViewModel
	}
}
