/*
 * Holds the parameters for a line query: a URL, an optional spare URL, an optional host list and
 * an integer type. The two factory functions in the companion fill in different subsets, and any
 * field a factory does not set keeps its default.
 */
package com.ralvovio.connect

class ConnectOptions {
    /**
     * Starts as an empty string rather than null, so getUrl returns "" until setUrl is called.
     */
    private var url: String? = ""
    var hosts: List<String>? = null
    /**
     * Defaults to 3 when neither factory nor setType supplies a value.
     */
    private var type: Int = 3

    fun getUrl(): String? {
        return url
    }

    fun getType(): Int = type

    fun getSpareUrl(): String? = spareUrl

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun setSpareUrl(spareUrl: String?) {
        this.spareUrl = spareUrl
    }

    /**
     * createWithHosts leaves spareUrl at its "" default, and create leaves hosts null; neither
     * factory sets both.
     */
    companion object Builder {
        /**
         * 创建带 hosts 的 Options
         * @param type 线路类型
         * @param hosts 服务器主机列表
         */
        fun createWithHosts(
            type: Int,
            url: String,
            hosts: List<String>?
        ): ConnectOptions {
            val options = ConnectOptions()
            options.setType(type)
            options.setUrl(url)
            options.hosts = hosts
            return options
        }

        /**
         * 创建带备用地址的 Options
         */
        fun create(type: Int, url: String, spareUrl: String? = ""): ConnectOptions {
            val options = ConnectOptions()
            options.setType(type)
            options.setUrl(url)
            options.setSpareUrl(spareUrl)
            return options
        }
    }


    /**
     * Declared after the companion but still initialized during construction, before any setter
     * call from a factory.
     */
    private var spareUrl: String? = ""
}
