/*
 * Three orders a proxy list can be sorted in: default order, by title, or by delay.
 */
package com.github.kr328.clash.core.model

enum class ProxySort { Default, Title, Delay }
