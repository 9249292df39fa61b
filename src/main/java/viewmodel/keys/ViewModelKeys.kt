/*
 * Holds the creation-extras key and builds one string key per view-model class.
 */
package viewmodel.keys

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/** The keys ViewModelProviderImpl keeps view models under and hands to the factory. */
object ViewModelKeys {
    val ViewModelKey: CreationExtras.Key<String> = ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY

    /**
     * Example: com.a.Foo gives viewmodel.keys.DefaultKey:com.a.Foo; local and anonymous classes,
     * whose qualifiedName is null, all share the key ending in :null.
     */
    fun defaultKey(modelClass: KClass<*>): String = "viewmodel.keys.DefaultKey:" + modelClass.qualifiedName
}
