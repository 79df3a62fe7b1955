/*
 * Shows the bundled eula.pdf asset in a PDFView beneath a toolbar, and routes the toolbar's up
 * arrow through onBackPressed so both ways out play the same slide animation.
 */
package com.jalretia.team.Activities.Settings

import android.os.Bundle
import com.github.barteksc.pdfviewer.PDFView
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.R

class AboutActivity : TeamBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setupView()
    }

    /**
     * Delegating to onBackPressed gives the up arrow the custom exit transition, and returning
     * true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    fun setupView() {
        // The asset stream goes to the viewer's builder, which renders it on load() with swipe
        // paging and automatic page spacing.
        val pdf = assets.open("eula.pdf")
        findViewById<PDFView>(R.id.pdfView)
                .fromStream(pdf)
                .enableSwipe(true)
                .autoSpacing(true)
                .load()
    }
}
