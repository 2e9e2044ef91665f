/*
 * Builds a twelve-key phone dialpad on an inflated layout, binds each key view to a digit with its
 * letters, and routes key presses into one of two number fields depending on the panel type. A
 * press plays a DTMF tone through a ToneGenerator. When the panel is marked connected and a call
 * is active, the digit is also sent as DTMF to the Linphone core. The digit is then written into
 * the visible field. The outgoing field suppresses the soft keyboard and has a delete button whose
 * visibility follows its text through a text watcher, which also forwards each change to an
 * optional search listener. initToneGenerator must run before any tone can play, and detaching
 * from the window releases the generator.
 */
package com.lansatra.simbox.view.custom

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lansatra.simbox.R
import com.lansatra.simbox.linphone.LinphoneManager
import com.lansatra.simbox.linphone.LinphoneService
import com.lansatra.simbox.util.Timber
import org.linphone.core.LinphoneCore
import java.lang.reflect.Method

class DialingPanel @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr) {

    /**
     * Key descriptions in keypad order; setNumberKeyData binds index i here to numberKeys[i], so
     * both lists must keep the same length and order.
     */
    private val datas: MutableList<Data> = mutableListOf()
    /**
     * Assigned in init after inflation, because the key views exist only once the layout is
     * inflated.
     */
    private val numberKeys: MutableList<NumberKeyView>

    private var listener: OnSearchListener? = null
    /**
     * Changed only through setCallConnected; it gates DTMF sending to the Linphone core
     * independently of type.
     */
    private var isCallConnect = false
    /**
     * Holds Type.CALL_OUTGOING or Type.CALL_CONNECTED and decides which field setNum writes to and
     * what type each key receives.
     */
    private var type = Type.CALL_OUTGOING

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Runs after every edit of the outgoing field, including setText(""), so the delete button
        // hides whenever the field becomes empty.
        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.rlNumDel).visibility = INVISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rlNumDel).visibility = VISIBLE
            }
            listener?.afterTextChanged(s)
        }
    }

    init {
        // Passing true attaches the inflated children to this view, so every findViewById below
        // resolves against them.
        LayoutInflater.from(context).inflate(R.layout.dialing_panel, this, true)

        // The third value, hide, is true only for * and #.
        datas.add(Data("1", "", false))
        datas.add(Data("2", "ABC", false))
        datas.add(Data("3", "DEF", false))
        datas.add(Data("4", "GHI", false))
        datas.add(Data("5", "JKL", false))
        datas.add(Data("6", "MNO", false))
        datas.add(Data("7", "PQRS", false))
        datas.add(Data("8", "TUV", false))
        datas.add(Data("9", "WXYZ", false))
        datas.add(Data("*", "", true))
        datas.add(Data("0", "+", false))
        datas.add(Data("#", "", true))

        numberKeys = mutableListOf(
            findViewById(R.id.key1),
            findViewById(R.id.key2),
            findViewById(R.id.key3),
            findViewById(R.id.key4),
            findViewById(R.id.key5),
            findViewById(R.id.key6),
            findViewById(R.id.key7),
            findViewById(R.id.key8),
            findViewById(R.id.key9),
            findViewById(R.id.key10),
            findViewById(R.id.key11),
            findViewById(R.id.key12)
        )

        // The listener returns true, consuming touches that reach the row itself instead of
        // passing them on.
        findViewById<LinearLayout>(R.id.llOutGoingNum).setOnTouchListener { view, motionEvent ->
            true
        }

        // The outgoing field gets its watcher here, before the keys receive listeners, so the
        // watcher is already attached when the first digit arrives.
        initOutGoingInput()
        setNumberKeyData()
        setNumberKeyType()
        setNumberKeyListener()
    }

    /**
     * Outgoing shows the number row and grid dividers, while connected hides them and shows the
     * connected field instead. Any other value is still stored and passed to the keys but leaves
     * every visibility unchanged.
     */
    fun setType(type: Int) {
        this.type = type
        setNumberKeyType()
        if (type == Type.CALL_OUTGOING) {
            findViewById<LinearLayout>(R.id.llOutGoingNum).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edConnectedNum).visibility = View.GONE
            findViewById<View>(R.id.divider1).visibility = View.VISIBLE
            findViewById<View>(R.id.divider11).visibility = View.VISIBLE
            findViewById<View>(R.id.divider12).visibility = View.VISIBLE
            findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            findViewById<View>(R.id.divider21).visibility = View.VISIBLE
            findViewById<View>(R.id.divider22).visibility = View.VISIBLE
            findViewById<View>(R.id.divider3).visibility = View.VISIBLE
            findViewById<View>(R.id.divider31).visibility = View.VISIBLE
            findViewById<View>(R.id.divider32).visibility = View.VISIBLE
            findViewById<View>(R.id.divider4).visibility = View.VISIBLE
            findViewById<View>(R.id.divider41).visibility = View.VISIBLE
            findViewById<View>(R.id.divider42).visibility = View.VISIBLE
            findViewById<View>(R.id.divider5).visibility = View.VISIBLE
        } else if (type == Type.CALL_CONNECTED) {
            findViewById<LinearLayout>(R.id.llOutGoingNum).visibility = View.GONE
            findViewById<EditText>(R.id.edConnectedNum).visibility = View.VISIBLE
            findViewById<View>(R.id.divider1).visibility = View.GONE
            findViewById<View>(R.id.divider11).visibility = View.GONE
            findViewById<View>(R.id.divider12).visibility = View.GONE
            findViewById<View>(R.id.divider2).visibility = View.GONE
            findViewById<View>(R.id.divider21).visibility = View.GONE
            findViewById<View>(R.id.divider22).visibility = View.GONE
            findViewById<View>(R.id.divider3).visibility = View.GONE
            findViewById<View>(R.id.divider31).visibility = View.GONE
            findViewById<View>(R.id.divider32).visibility = View.GONE
            findViewById<View>(R.id.divider4).visibility = View.GONE
            findViewById<View>(R.id.divider41).visibility = View.GONE
            findViewById<View>(R.id.divider42).visibility = View.GONE
            findViewById<View>(R.id.divider5).visibility = View.GONE
        }
    }

    /**
     * Pushes the current type to every key; called from init and from setType.
     */
    private fun setNumberKeyType() {
        numberKeys.forEach {
            it.setType(type)
        }
    }

    private fun setNumberKeyData() {
        // Pairs by index, so key1 gets 1 and key12 gets #.
        numberKeys.forEachIndexed { index, numberKeyView ->
            numberKeyView.setData(datas[index])
        }
    }

    private fun setNumberKeyListener() {
        numberKeys.forEach {
            it.setOnItemTouchListener(object : NumberKeyView.OnItemTouchListener {
                // Each press plays the tone first, then sends DTMF if connected, then writes the
                // digit into the current field.
                override fun onDown(data: Data) {
                    val num = data.num
                    playTone(num)
                    enterNumberWhenCallConnect(num)
                    setNum(num)
                }

                // Writes + into the outgoing field whatever the current type is; see changeText
                // for the range it replaces.
                override fun onLongPress(data: Data) {
                    playTone(data.num)
                    changeText("+")
                }

            })
        }
    }

    /**
     * For any type other than the two constants, the digit is dropped.
     */
    private fun setNum(num: String) {
        if (type == Type.CALL_OUTGOING) {
            addText(num)
        } else if (type == Type.CALL_CONNECTED) {
            findViewById<EditText>(R.id.edConnectedNum).append(num)
        }
    }

    /**
     * 初始化拨号输入
     */
    private fun initOutGoingInput() {
        // Suppressing the soft keyboard leaves the panel's own keys as the way digits are entered.
        disableShowInput()
        findViewById<EditText>(R.id.edOutGoingNum).addTextChangedListener(mTextWatcher)
        findViewById<RelativeLayout>(R.id.rlNumDel).setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                delete()
            }
        })
        findViewById<RelativeLayout>(R.id.rlNumDel).setOnLongClickListener(object :
            OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                // Clearing with setText still fires the watcher, which hides this button and
                // notifies the listener.
                findViewById<EditText>(R.id.edOutGoingNum).setText("")
                return true
            }

        })
        findViewById<LinearLayout>(R.id.llOutGoingNum).visibility = VISIBLE
    }

    /**
     * 禁止弹输入法
     */
    private fun disableShowInput() {
        // At API level 10 and below, TYPE_NULL blocks the keyboard.
        if (Build.VERSION.SDK_INT <= 10) {
            findViewById<EditText>(R.id.edOutGoingNum).inputType = InputType.TYPE_NULL
        } else {
            // The method is looked up by name at runtime; each of the two names is tried
            // separately, and a missing one is skipped silently.
            try {
                val method: Method = EditText::class.java
                    .getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(findViewById<EditText>(R.id.edOutGoingNum), false)
            } catch (ignored: Exception) {
            }

            try {
                val method: Method = EditText::class.java
                    .getMethod("setSoftInputShownOnFocus", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(findViewById<EditText>(R.id.edOutGoingNum), false)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * 删除输入数字
     */
    private fun delete() {
        // With a bare cursor, one character before it is removed: in 123 with the cursor at 2, the
        // range 1 to 2 goes, leaving 13. A selection is removed whole. A cursor at 0 gives start
        // -1 and returns, and an empty field yields the range 0 to 0, which changes nothing.
        var start: Int = findViewById<EditText>(R.id.edOutGoingNum).selectionStart
        val end: Int = findViewById<EditText>(R.id.edOutGoingNum).selectionEnd
        var index = start - 1
        if (end - start == findViewById<EditText>(R.id.edOutGoingNum).text.length) {
            index = start
        }
        if (end == start) {
            start = index
        }
        if (start < 0) {
            return
        }
        findViewById<EditText>(R.id.edOutGoingNum).text.delete(start, end)
    }

    /**
     * 添加文字
     * @param s 数字
     */
    fun addText(s: String) {
        // Inserts at the cursor or replaces the selection: in 19 with the 1 selected, pressing 5
        // gives 59.
        val start: Int = findViewById<EditText>(R.id.edOutGoingNum).selectionStart
        val end: Int = findViewById<EditText>(R.id.edOutGoingNum).selectionEnd
        val text: Editable = findViewById<EditText>(R.id.edOutGoingNum).text
        if (start == end) {
            text.insert(start, s)
        } else {
            text.replace(start, end, s)
        }
    }

    /**
     * 修改文字
     * @param s 数字
     */
    private fun changeText(s: String?) {
        val start: Int = findViewById<EditText>(R.id.edOutGoingNum).selectionStart
        val end: Int = findViewById<EditText>(R.id.edOutGoingNum).selectionEnd
        val text: Editable = findViewById<EditText>(R.id.edOutGoingNum).text
        // Replaces from one before start up to end, clamped at 0. In 120 with the cursor at 3 this
        // gives 12+, while a cursor at 0 simply inserts + at the front.
        val min = 0.coerceAtLeast(start - 1)
        text.replace(min, end, s)
    }

    /**
     * Read from the outgoing field on each access; the connected field is not included.
     */
    val inputNum: String get() {
        return findViewById<EditText>(R.id.edOutGoingNum).text.toString()
    }

    //清除键盘输入
    fun clearInputNum() {
        // Fires the watcher, so the delete button hides and the listener receives the empty text.
        findViewById<EditText>(R.id.edOutGoingNum).setText("")
    }

    //清除键盘输入
    fun clearInputNumWithNoWatcher() {
        // Detaching the watcher keeps the listener from hearing this clear, which is why the
        // delete button is hidden by hand before the watcher is reattached.
        findViewById<EditText>(R.id.edOutGoingNum).removeTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edOutGoingNum).setText("")
        findViewById<RelativeLayout>(R.id.rlNumDel).visibility = INVISIBLE
        findViewById<EditText>(R.id.edOutGoingNum).addTextChangedListener(mTextWatcher)
    }

    //是否通话中
    fun setCallConnected(connected: Boolean) {
        // Affects only DTMF sending in enterNumberWhenCallConnect; the display mode is set
        // separately by setType.
        isCallConnect = connected
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnSearchListener(onSearchListener: OnSearchListener) {
        listener = onSearchListener
    }

    private fun playTone(number: String?) {
        // The values match ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9, with TONE_DTMF_S (10) for *
        // and TONE_DTMF_P (11) for #; any other string falls back to tone 1.
        val tone: Int = when (number) {
            "0" -> {
                0
            }
            "1" -> {
                1
            }
            "2" -> {
                2
            }
            "3" -> {
                3
            }
            "4" -> {
                4
            }
            "5" -> {
                5
            }
            "6" -> {
                6
            }
            "7" -> {
                7
            }
            "8" -> {
                8
            }
            "9" -> {
                9
            }
            "*" -> {
                10
            }
            "#" -> {
                11
            }
            else -> {
                1
            }
        }

        // Stays false until initToneGenerator finds the system setting on, so no tone plays if it
        // was never called.
        if (!mDTMFToneEnabled) {
            return
        }

        // Read the current ringer mode.
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioMode = audioManager.ringerMode

        // Keypad tones follow the ringer, so silent and vibrate modes play nothing.
        if (audioMode == AudioManager.RINGER_MODE_SILENT || audioMode == AudioManager.RINGER_MODE_VIBRATE) {
            return
        }

        // Uses the same class lock as initToneGenerator and onDetachedFromWindow, so a tone never
        // starts on a generator mid-release; a null generator plays nothing.
        synchronized(DialingPanel::class.java) {
            mToneGenerator?.startTone(tone, DTMF_DURATION_MS)
        }
    }

    /**
     * 拨号键默认处理为数字键盘模式，播放出DTMF声音。
     * @param activity
     */
    @Suppress("DEPRECATION")
    fun initToneGenerator(activity: Activity) {
        try {
            // The setting defaults to 1 when absent, so tones are on unless the system has them
            // turned off.
            mDTMFToneEnabled =
                Settings.System.getInt(mContext.contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1
            synchronized(DialingPanel::class.java) {
                // The generator is created once and reused, with 80 as its volume on
                // ToneGenerator's 0 to 100 scale; hardware volume keys are pointed at the DTMF
                // stream at the same time.
                if (mDTMFToneEnabled && mToneGenerator == null) {
                    mToneGenerator = ToneGenerator(
                        AudioManager.STREAM_DTMF,
                        80
                    )
                    activity.volumeControlStream = AudioManager.STREAM_DTMF
                }
            }
        } catch (e: Exception) {
            // A failure is only logged, and the panel then works without tones.
            e.printStackTrace()
        }
    }

    /**
     * 通话中输入数字，发送到通话中。
     * @param num
     */
    private fun enterNumberWhenCallConnect(num: String?) {
        // Only the first character of num is sent, since each key holds one. Any running DTMF is
        // stopped before the in-call check.
        if (isCallConnect) {
            // If the Linphone service is not ready, sending is skipped, but onDown still shows the
            // digit locally.
            if (!LinphoneService.isReady()) {
                return
            }
            val lc: LinphoneCore = LinphoneManager.getLc()
            lc.stopDtmf()
            if (lc.isIncall) {
                Timber.d("enterNumberWhenCallConnect number = ${num!![0]}")
                lc.sendDtmf(num[0])
            }
        }
    }

    /**
     * Releasing and nulling the generator under the lock means a later initToneGenerator builds a
     * fresh one. The key lists are emptied too, so later setType calls no longer reach the keys.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        synchronized(DialingPanel::class.java) {
            mToneGenerator?.release()
            mToneGenerator = null
        }
        datas.clear()
        numberKeys.clear()
    }

    /**
     * Receives every change to the outgoing field after the delete button's visibility has been
     * updated.
     */
    interface OnSearchListener {
        fun afterTextChanged(s: Editable?)
    }

    /**
     * Plain Int constants, passed to setType and on to each key.
     */
    object Type {
        val CALL_OUTGOING = 0
        val CALL_CONNECTED = 1
    }

    /**
     * num is the character typed and sent as DTMF, text holds the letters shown with it, and hide
     * is set for * and #.
     */
    inner class Data(
        var num: String,
        var text: String,
        val hide: Boolean
    )

    /**
     * Changes only the connected field's background; the outgoing row is untouched.
     */
    fun hidePanelTopLine() {
        findViewById<EditText>(R.id.edConnectedNum).setBackgroundResource(R.drawable.bg_dialing_panel_input_above)
    }

    /**
     * Read and written only inside the DialingPanel class lock.
     */
    private var mToneGenerator: ToneGenerator? = null
    /**
     * Set from the system DTMF setting in initToneGenerator and checked by playTone before each
     * tone.
     */
    private var mDTMFToneEnabled = false

    // Length of each DTMF key tone in milliseconds
    private val DTMF_DURATION_MS = 120
}
