package com.ralvovio.connect

class ConnectOptions {
    private var advice: String? = ""
    var hosts: List<String>? = null
    private var retryCount: Int = 3

    fun getLabel(): String? {
        return advice
    }

    fun getRetryCount(): Int = retryCount

    fun getMessage(): String? = message

    fun setAdvice(advice: String?) {
        this.advice = advice
    }

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    companion object Builder {
        /**
         * 创建带 hosts 的 Options
         * @param retryCount 重试次数
         * @param hosts 服务器主机列表
         */
        fun createWithHosts(
            retryCount: Int,
            advice: String,
            hosts: List<String>?
        ): ConnectOptions {
            val options = ConnectOptions()
            options.setRetryCount(retryCount)
            options.setAdvice(advice)
            options.hosts = hosts
            return options
        }

        /**
         * 创建带消息的 Options
         */
        fun create(retryCount: Int, advice: String, message: String? = ""): ConnectOptions {
            val options = ConnectOptions()
            options.setRetryCount(retryCount)
            options.setAdvice(advice)
            options.setMessage(message)
            return options
        }
    }


    private var message: String? = ""
}
