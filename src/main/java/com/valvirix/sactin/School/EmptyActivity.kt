/*
 * Shows a placeholder screen: an optional title from the launching intent's "title" extra, a back
 * arrow that closes the screen, and the working drawable loaded through Glide.
 */
package com.valvirix.sactin.School

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.valvirix.sactin.R

class EmptyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)
        // Without this extra the layout's own title text is left as is.
        if (intent.hasExtra("title")) {
            val textViewTitle = findViewById<TextView>(R.id.textViewTitle)
            textViewTitle.text = intent.getStringExtra("title")
        }

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        Glide.with(this).load(R.drawable.working)
            .into(findViewById<ImageView>(R.id.imageView))

    }
}
