/*
 * The product list may arrive null, and a selection is reported by product id alone, not by the
 * product model.
 */
package app.listeners

import com.zenrovel.mosaic.models.IabSkuDetailModel

/** Host of the subscription screen: receives the product list and the chosen product id. */
interface SubscriptionListener {
    fun onProductListLoaded(products: ArrayList<IabSkuDetailModel>?)

    fun onProductSelected(productId: String)
}
