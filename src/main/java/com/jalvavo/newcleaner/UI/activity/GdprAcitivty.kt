/*
 * Shows the consent dialog layout and returns the user's choice to the caller. Both buttons set
 * RESULT_OK and finish the screen. The caller tells the choice apart only by the "result" Int
 * extra: agreeCode (1) for agree and resultCode (2) for disagree.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.jalvavo.newcleaner.R

class GdprAcitivty : AppCompatActivity() {
    companion object{
        val agreeCode = 0x01;
        var resultCode = 0X02;
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_gdpr)
        (findViewById(R.id.agree) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val data = Intent()
                data.putExtra("result", agreeCode)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })

        (findViewById(R.id.disagree) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val data = Intent()
                // Disagreeing still reports RESULT_OK; only this extra value differs from the
                // agree path.
                data.putExtra("result", resultCode)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })

    }
}
