/*
 * Fetches the plans on offer: list() hands netDataStore.getPlans() to the inherited request, which
 * is typed to give Resource<List<Plan>>.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.BaseLoadingViewModel
import com.ralvovio.presentation.vm.Resource

class PlanListViewModel(application: Application) :
    BaseLoadingViewModel<Plan, List<Plan>, Resource<List<Plan>>>(application) {

    fun list() {
        request(netDataStore.getPlans())
    }
}
