/*
 * Checks a promo code for a plan: check() hands netDataStore.checkPromo(code, planId) to the
 * inherited request, which is typed to give Resource<Promo>.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.Promo
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PromoViewModel(application: Application) : BaseViewModel<Promo, Resource<Promo>>(application) {

    fun check(code: String?, planId: String?) {
        request(netDataStore.checkPromo(code, planId))
    }
}
