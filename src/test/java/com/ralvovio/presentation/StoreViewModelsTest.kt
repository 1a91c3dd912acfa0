/*
 * Walks the store flow against TestServer. The first test lists plans, loads one, checks a promo
 * code, creates an order and reads its amounts, then requests a payment and confirms it once the
 * payment URL has been fetched. The second test tops up the balance, spends it on an order and
 * cancels that order. Each test signs in with its own address.
 */
package com.ralvovio.presentation

import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.TestServer.data
import com.ralvovio.demo.TestServer.result
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.order.OrderListViewModel
import com.ralvovio.presentation.vm.pay.OrderCancelViewModel
import com.ralvovio.presentation.vm.pay.OrderCreateViewModel
import com.ralvovio.presentation.vm.pay.OrderDetailViewModel
import com.ralvovio.presentation.vm.pay.PayQueryViewModel
import com.ralvovio.presentation.vm.pay.PayRequestViewModel
import com.ralvovio.presentation.vm.pay.PayTypeViewModel
import com.ralvovio.presentation.vm.pay.PlanListViewModel
import com.ralvovio.presentation.vm.pay.PlanViewModel
import com.ralvovio.presentation.vm.pay.PromoViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class StoreViewModelsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun buyPlanWithPromoAndPay() {
        TestServer.signIn("buyer@panel.example")
        val plans = PlanListViewModel(app)
        val basic = data(plans) { plans.list() }.first { it.name == "Basic" }
        val planVm = PlanViewModel(app)
        val plan = data(planVm) { planVm.loadData(basic.id) }
        // The plan's price is a string, while the order's amounts are integers in hundredths: with
        // promo HALF, 10.00 becomes a discount of 500 and a total of 500.
        assertEquals("10.00", plan.getPayCycle()!!.price)
        val promoVm = PromoViewModel(app)
        val promo = data(promoVm) { promoVm.check("HALF", plan.id) }
        assertEquals(2, promo.type)
        val create = OrderCreateViewModel(app)
        val no = data(create) { create.create("month_price", plan.id, promo.code) }
        val detail = OrderDetailViewModel(app)
        val order = data(detail) { detail.detail(no) }
        assertEquals(500, order.discountAmount)
        assertEquals(500, order.totalAmount)
        val types = PayTypeViewModel(app)
        val alipay = data(types) { types.get() }.first { it.type == 1 }
        val request = PayRequestViewModel(app)
        // payType takes the whole pay-type object whose type is 1, not just an id.
        val payment = data(request) { request.get(PayRequestEditor().apply { orderNo = no; payType = alipay }) }
        assertFalse(payment.finished)
        val query = PayQueryViewModel(app)
        // Before the payment URL is fetched, the query by order number reports not paid.
        assertFalse(data(query) { query.get(no) })
        // Fetching the payment URL completes the payment on the server, and after that the query
        // by payId reports it paid.
        URL(payment.url).readText()
        assertTrue(data(query) { query.get(payment.payId) })
        val orders = OrderListViewModel(app)
        assertEquals(1, data(orders) { orders.list() }.first { it.no == no }.status)
        val info = UserInfoViewModel(app)
        data(info) { info.info(false) }
        // The bought plan is read back by parsing the JSON string stored under tup.
        assertEquals("Basic", SessionManager.instance.getString("tup", "").let { com.alibaba.fastjson.JSON.parseObject(it).getString("name") })
    }

    @Test
    fun rechargeAndCancel() {
        TestServer.signIn("saver@panel.example")
        val request = PayRequestViewModel(app)
        val payment = data(request) { request.get(PayRequestEditor().apply { planId = "0"; price = "12.5"; payment = "alipay" }) }
        URL(payment.url).readText()
        val create = OrderCreateViewModel(app)
        val no = data(create) { create.create("month_price", "2") }
        val detail = OrderDetailViewModel(app)
        // After the 12.5 top-up, the order for plan 2 takes 1000 from the balance.
        assertEquals(1000, data(detail) { detail.detail(no) }.balanceAmount)
        val cancel = OrderCancelViewModel(app)
        assertTrue(data(cancel) { cancel.done(no) })
        // Cancelling the same order a second time fails with the unpaid-only message.
        assertEquals("Only an unpaid order can be cancelled",
            (result(cancel) { cancel.done(no) } as Resource.Failure).throwable.message)
        val query = PayQueryViewModel(app)
        // An empty number is refused with the app's own string resource as the message.
        assertEquals(app.getString(com.ralvovio.demo.R.string.pay_query_without_no), (result(query) { query.get("") } as Resource.Failure).throwable.message)
    }
}
