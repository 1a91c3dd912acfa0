package com.ralvovio.demo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The main screen: the launcher; it reaches every screen of the app. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
