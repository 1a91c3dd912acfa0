/*
 * Shows a share QR code: content marked generable is drawn as a QR bitmap, and anything else is
 * loaded as an image from its content. The feedback button shares the app by its package name.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.Navigator
import com.ralvovio.demo.QrcodeProvider
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.demo.utils.QrCodeGenerator

class ShareActivity : ParentActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        val qrcode = QrcodeProvider.get().current()
        // The generated bitmap is sized to the ImageView's measured width at this point.
        if (qrcode.generable) {
            findViewById<ImageView>(ResourceIds.qrCode).setImageBitmap(QrCodeGenerator.createQrCode(qrcode.content, findViewById<ImageView>(ResourceIds.qrCode).measuredWidth))
        } else {
            ImageLoader.loadImage(this, findViewById<ImageView>(ResourceIds.qrCode), qrcode.content)
        }

        findViewById<TextView>(ResourceIds.btnFeedback).setOnClickListener {

            // Passes this app's own package name to the share call.
            Navigator.shareApp(self(), packageName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_share)

    }
}
