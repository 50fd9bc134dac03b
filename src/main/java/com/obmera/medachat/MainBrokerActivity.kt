/*
 * Launch router that reads a stored flag and opens either the payment activity or MainActivity,
 * finishing itself right away so it never stays on the back stack.
 */
package com.obmera.medachat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obmera.medapay.MedaPayActivity

open class MainBrokerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = applicationContext.getSharedPreferences(
            "preferences", Context.MODE_PRIVATE
        )
        with(sharedPref) {
            // A missing key reads as false, so a first launch goes to MainActivity.
            val isMedaPayActive = getBoolean("isMedaPayActive", false)
            if (isMedaPayActive) {
                val intent = Intent(this@MainBrokerActivity, MedaPayActivity::class.java)
                // Brings an existing payment activity to the front instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
                finish()
            } else {
                startActivity(Intent(this@MainBrokerActivity, MainActivity::class.java))
                finish()
            }
        }


    }


}
