package com.ralvovio.demo

/** The QR encoder that QrCodeGenerator names: zxing's. */
typealias QRCodeWriter = com.google.zxing.qrcode.QRCodeWriter
