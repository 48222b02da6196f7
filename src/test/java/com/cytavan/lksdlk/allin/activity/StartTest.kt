/*
 * Checks StartActivity's privacy dialog. Agreeing finishes the activity and starts
 * LauncherActivity, which then starts MainActivity, and a later start within the same test skips
 * the dialog and goes straight to LauncherActivity. Declining finishes the activity without
 * starting anything, and the next start shows the dialog again.
 */
package com.cytavan.lksdlk.allin.activity

import android.view.View
import com.cytavan.lksdlk.allin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun start() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun acceptReachesMainAndLaterStartsSkipTheDialog() {
        val first = start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        click(R.id.tv_privacy_agree)
        assertTrue(first.isFinishing)
        val launcher = shadowOf(first).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, launcher.component!!.className)
        val main = shadowOf(Robolectric.buildActivity(LauncherActivity::class.java, launcher).setup().get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)

        val second = start()
        // The latest dialog is still the one from the first start, so the second start created no
        // dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(second.isFinishing)
        assertEquals(LauncherActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun declineClosesAndTheNextStartAsksAgain() {
        val first = start()
        click(R.id.tv_privacy_disagree)
        assertTrue(first.isFinishing)
        assertNull(shadowOf(first).nextStartedActivity)

        // Declining stored no agreement, so this start must show the dialog again.
        start()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
