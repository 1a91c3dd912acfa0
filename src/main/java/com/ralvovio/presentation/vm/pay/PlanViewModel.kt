/*
 * Implements the loadData hook by running netDataStore.getPlan(id) through request, so observers
 * receive a Resource<Plan>.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.DataViewModel
import com.ralvovio.presentation.vm.Resource

class PlanViewModel constructor(application: Application) : DataViewModel<Plan, Resource<Plan>>(application) {

    override fun loadData(id: String?) {
        request(netDataStore.getPlan(id))
    }

}
