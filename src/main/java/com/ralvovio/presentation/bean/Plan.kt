/*
 * Holds one plan as parsed from JSON, with fastjson mapping snake_case keys onto the group,
 * transfer and price fields, and turns its nullable integer prices into PayCycle choices.
 * getPayCycle, getPayCycles and getResetPayCycle all build a PayCycle the same way: a label from
 * PathProvider string resources, the integer divided by 100 and formatted to two decimals by
 * formatPrice, the raw integer, and the JSON key of the source field as value. The class also
 * moves between Android components as a Parcelable, so the parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.ralvovio.presentation.bean

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField
import com.ralvovio.demo.PathProvider
import com.ralvovio.demo.Strings
import java.math.BigDecimal

class Plan() : Parcelable {

    var id: String? = null
    @JSONField(name = "group_id") var groupId: String? = null
    @JSONField(name = "transfer_enable") var transferEnable: String? = null
    var name: String? = null
    var show: Int = 0
    var renew: Int = 0
    var content: String? = null
    /**
     * Each price is nullable: null means that cycle is not offered and the PayCycle builders skip
     * it, while a non-null integer is shown after dividing by 100.
     */
    @JSONField(name = "month_price") var priceMonth: Int? = null
    @JSONField(name = "quarter_price") var priceQuarter: Int? = null
    @JSONField(name = "half_year_price") var priceSemiAnnual: Int? = null
    @JSONField(name = "year_price") var priceAnnual: Int? = null
    @JSONField(name = "two_year_price") var priceAnnual2: Int? = null
    @JSONField(name = "three_year_price") var priceAnnual3: Int? = null
    @JSONField(name = "onetime_price") var priceOneTime: Int? = null
    @JSONField(name = "reset_price") var priceReset: Int? = null

    /**
     * Rounds half up to exactly two decimal places, so 1500 / 100.0 = 15.0 gives "15.00" and 1999
     * / 100.0 gives "19.99"; BigDecimal(double) starts from the double's exact binary value before
     * rounding.
     */
    fun formatPrice(price: Double): String {
        return BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
    }

    // 获取默认购买价格(按月、季、半年、年、两年、三年、一次性的顺序取第一个已设置的价格)
    fun getPayCycle(): PayCycle? {
        // Holds the unwrapped price so the apply block below reads a local instead of repeating
        // the !! on the field.
        var intValue: Int
        // The if/else chain fixes the priority month, quarter, half year, year, two years, three
        // years, one time; the first non-null price wins, so a plan with only priceAnnual = 9900
        // set yields the year cycle with price "99.00".
        if (this.priceMonth != null) {
            intValue = this.priceMonth!!
            return PayCycle().apply {
                name = PathProvider.get().getString(Strings.plan_cycle_month)
                price = formatPrice((intValue / 100.0))
                priceValue = intValue
                // value repeats the field's JSON key, so callers can tell which cycle was picked.
                value = "month_price"
            }
        } else if (this.priceQuarter != null) {
            intValue = this.priceQuarter!!
            return PayCycle().apply {
                name = PathProvider.get().getString(Strings.plan_cycle_quarter)
                price = formatPrice((intValue / 100.0))
                priceValue = intValue
                value = "quarter_price"
            }
        } else if (this.priceSemiAnnual != null) {
            intValue = this.priceSemiAnnual!!
            return PayCycle().apply {
                name = PathProvider.get().getString(Strings.plan_cycle_semi_annual)
                price = formatPrice((intValue / 100.0))
                priceValue = intValue
                value = "half_year_price"
            }
        } else if (this.priceAnnual != null) {
            intValue = this.priceAnnual!!
            return PayCycle().apply {
                name = PathProvider.get().getString(Strings.plan_cycle_annual)
                price = formatPrice((intValue / 100.0))
                priceValue = intValue
                value = "year_price"
            }
        } else if (this.priceAnnual2 != null) {
            intValue = this.priceAnnual2!!
            return PayCycle().apply {
                name = PathProvider.get().getString(Strings.plan_cycle_annual2)
                price = formatPrice((intValue / 100.0))
                priceValue = intValue
                value = "two_year_price"
            }
        } else if (this.priceAnnual3 != null) {
            intValue = this.priceAnnual3!!
            return PayCycle().apply {
                name = PathProvider.get().getString(Strings.plan_cycle_annual3)
                price = formatPrice((intValue / 100.0))
                priceValue = intValue
                value = "three_year_price"
            }
        } else if (this.priceOneTime != null) {
            intValue = this.priceOneTime!!
            return PayCycle().apply {
                name = PathProvider.get().getString(Strings.plan_cycle_once)
                price = formatPrice((intValue / 100.0))
                priceValue = intValue
                value = "onetime_price"
            }
        } else {
            // Reached only when all seven cycle prices are null; priceReset is never considered
            // here.
            return null
        }
    }

    // 获取可选的付费选项
    fun getPayCycles(): List<PayCycle> {
        // Unlike getPayCycle, each if below is independent, so every non-null price is added in
        // the same month-to-one-time order, and the list is empty when none is set.
        val payCycles = mutableListOf<PayCycle>()

        if (this.priceMonth != null) {
            payCycles.add(
                PayCycle().apply {
                    name = PathProvider.get().getString(Strings.plan_cycle_month)
                    price = formatPrice((this@Plan.priceMonth!! / 100.0))
                    priceValue = this@Plan.priceMonth!!
                    value = "month_price"
                }
            )
        }
        if (this.priceQuarter != null) {
            payCycles.add(
                PayCycle().apply {
                    name = PathProvider.get().getString(Strings.plan_cycle_quarter)
                    price = formatPrice((this@Plan.priceQuarter!! / 100.0))
                    priceValue = this@Plan.priceQuarter!!
                    value = "quarter_price"
                }
            )
        }
        if (this.priceSemiAnnual != null) {
            payCycles.add(
                PayCycle().apply {
                    name = PathProvider.get().getString(Strings.plan_cycle_semi_annual)
                    price = formatPrice((this@Plan.priceSemiAnnual!! / 100.0))
                    priceValue = this@Plan.priceSemiAnnual!!
                    value = "half_year_price"
                }
            )
        }
        if (this.priceAnnual != null) {
            payCycles.add(
                PayCycle().apply {
                    name = PathProvider.get().getString(Strings.plan_cycle_annual)
                    price = formatPrice((this@Plan.priceAnnual!! / 100.0))
                    priceValue = this@Plan.priceAnnual!!
                    value = "year_price"
                }
            )
        }
        if (this.priceAnnual2 != null) {
            payCycles.add(
                PayCycle().apply {
                    name = PathProvider.get().getString(Strings.plan_cycle_annual2)
                    price = formatPrice((this@Plan.priceAnnual2!! / 100.0))
                    priceValue = this@Plan.priceAnnual2!!
                    value = "two_year_price"
                }
            )
        }
        if (this.priceAnnual3 != null) {
            payCycles.add(
                PayCycle().apply {
                    name = PathProvider.get().getString(Strings.plan_cycle_annual3)
                    price = formatPrice((this@Plan.priceAnnual3!! / 100.0))
                    priceValue = this@Plan.priceAnnual3!!
                    value = "three_year_price"
                }
            )
        }
        if (this.priceOneTime != null) {
            payCycles.add(
                PayCycle().apply {
                    name = PathProvider.get().getString(Strings.plan_cycle_once)
                    price = formatPrice((this@Plan.priceOneTime!! / 100.0))
                    priceValue = this@Plan.priceOneTime!!
                    value = "onetime_price"
                }
            )
        }
        return payCycles
    }

    // 获取重置价格
    fun getResetPayCycle(): PayCycle {
        return PayCycle().apply {
            name = PathProvider.get().getString(Strings.plan_cycle_reset)
            // A missing reset price falls back to 0, so this never returns null and yields price
            // "0.00" and priceValue 0 in that case.
            price = formatPrice(((this@Plan.priceReset ?: 0) / 100.0))
            priceValue = this@Plan.priceReset ?: 0
            value = "reset_price"
        }
    }

    /**
     * Reads in the same sequence writeToParcel writes; changing the order on one side without the
     * other shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        groupId = parcel.readString()
        transferEnable = parcel.readString()
        name = parcel.readString()
        show = parcel.readInt()
        renew = parcel.readInt()
        content = parcel.readString()
        // readValue gives back null for a value written as null, and as? Int keeps that null
        // instead of throwing, so unset prices survive the round trip.
        priceMonth = parcel.readValue(Int::class.java.classLoader) as? Int
        priceQuarter = parcel.readValue(Int::class.java.classLoader) as? Int
        priceSemiAnnual = parcel.readValue(Int::class.java.classLoader) as? Int
        priceAnnual = parcel.readValue(Int::class.java.classLoader) as? Int
        priceAnnual2 = parcel.readValue(Int::class.java.classLoader) as? Int
        priceAnnual3 = parcel.readValue(Int::class.java.classLoader) as? Int
        priceOneTime = parcel.readValue(Int::class.java.classLoader) as? Int
        priceReset = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(groupId)
        parcel.writeString(transferEnable)
        parcel.writeString(name)
        parcel.writeInt(show)
        parcel.writeInt(renew)
        parcel.writeString(content)
        // writeValue is used for the nullable prices because writeInt cannot encode null.
        parcel.writeValue(priceMonth)
        parcel.writeValue(priceQuarter)
        parcel.writeValue(priceSemiAnnual)
        parcel.writeValue(priceAnnual)
        parcel.writeValue(priceAnnual2)
        parcel.writeValue(priceAnnual3)
        parcel.writeValue(priceOneTime)
        parcel.writeValue(priceReset)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild Plan instances from a parcel; naming
     * the companion CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<Plan> {
        override fun createFromParcel(parcel: Parcel): Plan {
            return Plan(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls for the framework to populate.
         */
        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }
}
