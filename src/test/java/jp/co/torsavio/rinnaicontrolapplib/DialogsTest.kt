/*
 * Robolectric tests for the custom dialog fragments, shown on a Host activity that implements
 * their listener. Each dialog is shown with a tag, the looper is idled so the fragment is added,
 * then its views and getters are checked. A button is pressed, and the test checks host.calls for
 * the button and tag that reached the host. The last test adds the password-check fragment to a
 * real settings screen and watches which activity it starts.
 */
package jp.co.torsavio.rinnaicontrolapplib

import android.app.Activity
import android.app.DialogFragment
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.*
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNPasswordCheckActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNPasswordSettingsActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Dialogs shown from an activity that listens to them, as the screens do. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /** A caller's screen: records each button and cancel with the dialog's tag. */
    class Host : Activity(), CustomDialogFragment.DialogFragmentEventListener {
        /**
         * Each entry is "+", "-" or "x" followed by the dialog's tag. This records the order in
         * which the callbacks came.
         */
        val calls = mutableListOf<String>()
        /**
         * The dialog does not close itself in these checks, so the button callbacks dismiss it, as
         * a caller's screen would.
         */
        override fun onClickPositiveButton(dialog: DialogFragment, tag: String) { calls += "+$tag"; dialog.dismiss() }
        override fun onClickNegativeButton(dialog: DialogFragment, tag: String) { calls += "-$tag"; dialog.dismiss() }
        /**
         * A cancel is already closing the dialog, so nothing is dismissed here.
         */
        override fun onCancel(dialog: DialogFragment, tag: String) { calls += "x$tag" }
    }

    private val host = Robolectric.buildActivity(Host::class.java).setup().get()
    /**
     * This is a getter, so each use reads the host's current fragment manager.
     */
    private val fm get() = host.fragmentManager

    /**
     * show only queues the fragment transaction, so idle runs it before the dialog is used.
     */
    private fun <T : CustomDialogFragment> T.open(show: T.() -> Unit): T { show(); idle(); return this }

    @Test
    fun alertsShowOneAtATimeAndReachTheHostByTag() {
        RNAlertDialog.showStandardAlert(host, "title", "body")
        // The standard alert is still showing, so RNAlertDialog drops this second alert instead of
        // stacking it.
        RNAlertDialog.showNetworkErrorAlert(host)
        val shown = host.dialog(RNAlertDialog.TAG_STANDARD_ALERT) as StandardDialogFragment
        assertNull(fm.findFragmentByTag(RNAlertDialog.TAG_NETWORK_ERROR_ALERT))
        assertEquals("body", shown.find<TextView>(R.id.txt_body_text).text.toString())
        // Only the positive button was pressed, so the host's log holds one "+" entry for the
        // standard tag.
        shown.press()
        assertEquals(listOf("+" + RNAlertDialog.TAG_STANDARD_ALERT), host.calls)
        // The first alert is gone now, so the same call shows the network alert.
        RNAlertDialog.showNetworkErrorAlert(host)
        assertNotNull(host.dialog(RNAlertDialog.TAG_NETWORK_ERROR_ALERT))
    }

    @Test
    fun editTextKeepsPresetAndLimitsCharactersOrBytes() {
        val plain = EditTextDialogFragment().open {
            // Preset text "ab" with a limit of 5 counted in characters.
            show(fm, "E1", EditTextDialogFragment.generateArgments("t", "h", "ab", 5, InputType.TYPE_CLASS_TEXT, "OK", "NG"))
        }
        assertEquals("ab", plain.text)
        plain.find<EditText>(R.id.txt_edit_text).append("cdefg")
        // "ab" plus "cdefg" is seven characters, cut to the first five.
        assertEquals("abcde", plain.text)
        plain.press()
        val bytes = EditTextDialogFragment().open {
            show(fm, "E2", EditTextDialogFragment.generateArgments("t", "h", "ab", 4,
                EditTextDialogFragment.STRING_LENGTH_TYPE_BYTE, InputType.TYPE_CLASS_TEXT, "OK", "NG"))
        }
        // With a limit of 4 counted in bytes, only "あ" of the appended text fits after "ab".
        bytes.find<EditText>(R.id.txt_edit_text).append("あい")
        assertEquals("abあ", bytes.text)
        bytes.press(R.id.btn_dialog_negative)
        // The two dialogs reported under their own tags, positive then negative.
        assertEquals(listOf("+E1", "-E2"), host.calls)
    }

    @Test
    fun editTextErrCheckRules() {
        // The tag includes max, so two dialogs from this helper never share a tag.
        fun dialog(max: Int) = EditTextDialogFragment().open {
            show(fm, "E$max", EditTextDialogFragment.generateArgments("t", "h", "", max, InputType.TYPE_CLASS_TEXT, "OK", "NG"))
        }
        // errCheck reads the field, so the text is set first. The Int picks which rule set
        // errCheck applies.
        fun EditTextDialogFragment.check(text: String, type: Int): Boolean {
            find<EditText>(R.id.txt_edit_text).setText(text)
            return errCheck(type)
        }
        val d = dialog(5)
        // Rule 1 accepts "999.9" but rejects "1000", a leading period, letters and a second
        // period.
        assertTrue(d.check("999.9", 1))
        assertFalse(d.check("1000", 1))
        assertFalse(d.check(".5", 1))
        assertFalse(d.check("1a", 1))
        assertFalse(d.check("1.2.3", 1))
        // After the last rejection the error view holds the numbers-and-period message.
        assertEquals(host.getString(R.string.error_number_period_only), d.find<TextView>(R.id.txt_error_text).text.toString())
        // Rule 0 rejects empty text.
        assertFalse(d.check("", 0))
        d.press()
        val range = dialog(4)
        assertFalse(range.check("9", 2))
        val error = range.find<TextView>(R.id.txt_error_text)
        // Rule 2 rejects 9 and shows the range message, built with 10 and 9990.
        assertEquals(host.getString(R.string.target_error_temp, 10, 9990), error.text.toString())
        assertTrue(range.check("9990", 2))
        // An accepted value hides the error view entirely (GONE).
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun listSwitchAndValueDialogsHandBackTheirValues() {
        // Three items with a requested selection of 7 come back as position 2, the last index.
        val list = ListDialogFragment().open { show(fm, "L", "t", "OK", "NG", arrayListOf("a", "b", "c"), 7) }
        assertEquals(2, list.getSelectedItemPosition())
        // Clicking row 0 moves the selection there before the dialog is confirmed.
        list.find<ListView>(R.id.cnt_body_list).performItemClick(null, 0, 0)
        assertEquals(0, list.getSelectedItemPosition())
        list.press()
        val sw = SwitchDialogFragment().open { show(fm, "S", "t", "OK", "NG", 1) }
        // A switch argument of 1 reads back as on.
        assertTrue(sw.getSwitchData())
        sw.press(R.id.btn_dialog_negative)
        val date = DatePickerDialogFragment().open { show(fm, "D", "t", "OK", "NG", 4, 31) }
        // The date 4/31 comes back as 4/30, because the day wheel follows April's length.
        assertEquals(listOf(4, 30), listOf(date.getMonthValue(), date.getDayValue()))
        date.press()
        val time = TimePickerDialogFragment().open { show(fm, "T", "t", "OK", "NG", 7, 45) }
        assertEquals(listOf(7, 45), listOf(time.getHourValue(), time.getMinutesValue()))
        time.press()
        val base = TimeBasePickerDialogFragment().open {
            show(fm, "B", "t", TimerBasePicker.PICKER_TYPE_TIMER_SELECT, "OK", "NG", 5, 3)
        }
        assertEquals(listOf(5, 3), listOf(base.getHourValue(), base.getMinutesValue()))
        base.press()
        // Level 7 with a maximum of 5 makes the level picker start at 5.
        val floor = FloorHeatingLevelLayout(host).apply { setLevelImage(7); maxLevel = 5 }
        val level = LevelPickerDialogFragment().open { show(fm, "V", "t", "OK", "NG", floor) }
        assertEquals(5, level.getLevelValue())
        level.press()
        // Range 10 to 100 in steps of 20, starting at 50, which is one of the steps.
        val pct = PercentagePickerDialogFragment().open { show(fm, "P", "t", "OK", "NG", 10, 100, 20, 50) }
        assertEquals(50, pct.getValue())
        pct.press()
        val legend = GraphLegendDialogFragment().open { show(fm, "G", R.drawable.icon_01, "OK", null) }
        assertEquals(R.drawable.icon_01, shadowOf(legend.find<ImageView>(R.id.legend_image).drawable).createdFromResId)
        // A null negative label hides that button.
        assertEquals(View.GONE, legend.find<View>(R.id.btn_dialog_negative).visibility)
        // Cancelling the dialog, rather than pressing a button, reaches the host as onCancel. That
        // is recorded as "xG".
        legend.dialog.cancel()
        idle()
        // Every dialog in this test reported once, in the order shown, under its own tag.
        assertEquals(listOf("+L", "-S", "+D", "+T", "+B", "+V", "+P", "xG"), host.calls)
    }

    @Test
    fun tabDialogsKeepValuesPerTab() {
        val date = DatePickerTabDialogFragment().open {
            show(fm, "DT", DatePickerTabDialogFragment.generateArgments("L", "R", "OK", "NG", 4, 31, 12, 31))
        }
        val container = date.find<android.view.ViewGroup>(R.id.date_picker_container)
        // The right tab's picker is child 1 of the container and stays hidden until its tab is
        // chosen.
        assertEquals(View.GONE, container.getChildAt(1).visibility)
        date.find<View>(R.id.txt_tab_right).performClick()
        // Clicking the right tab swaps which picker is visible.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(container.getChildAt(0).visibility, container.getChildAt(1).visibility))
        val left = CustomTabDialogFragment.TAB_LEFT
        val right = CustomTabDialogFragment.TAB_RIGHT
        // Each tab keeps its own values. The left 4/31 is cut to 4/30, while the right 12/31
        // stays.
        assertEquals(listOf(4, 30, 12, 31), listOf(date.getMonthValue(left), date.getDayValue(left), date.getMonthValue(right), date.getDayValue(right)))
        date.press()
        val time = TimePickerTabDialogFragment().open {
            show(fm, "TT", "L", "R", TimeValuePicker.PICKER_TYPE_TIME, "OK", "NG", 1, 2, 3, 4)
        }
        assertEquals(listOf(1, 2, 3, 4), listOf(time.getHourValue(left), time.getMinutesValue(left), time.getHourValue(right), time.getMinutesValue(right)))
        time.press()
        val base = TimerBasePickerTabDialogFragment().open {
            show(fm, "BT", "L", "R", TimerBasePicker.PICKER_TYPE_TIMER_SELECT, "OK", "NG", 5, 1, 6, 2)
        }
        assertEquals(listOf(5, 1, 6, 2), listOf(base.getHourValue(left), base.getMinutesValue(left), base.getHourValue(right), base.getMinutesValue(right)))
        base.press(R.id.btn_dialog_negative)
        assertEquals(listOf("+DT", "+TT", "-BT"), host.calls)
    }

    @Test
    fun checkPasswordFragmentMovesOnAtFourDigits() {
        // The saved password is "1111", so the "1234" typed below does not match it.
        RNSharedPreference.setPassword(host, "1111")
        val screen = launch(RNPasswordSettingsActivity::class.java).get()
        val fragment = CheckPasswordFragment()
        // commitNow attaches the fragment at once, so view is set on the next line.
        screen.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val field = fragment.view!!.findViewById<EditText>(R.id.password_text)
        field.setText("123")
        // With three digits nothing has been started.
        assertNull(shadowOf(screen).peekNextStartedActivity())
        field.setText("1234")
        // The fourth digit starts the check screen, although the digits differ from the saved
        // password.
        screen.lands(RNPasswordCheckActivity::class.java)
    }
}
