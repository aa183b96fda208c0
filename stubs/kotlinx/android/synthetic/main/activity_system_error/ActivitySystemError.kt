// Stand-in for the view properties that the kotlinx.android.synthetic compiler plugin (gone from
// Kotlin 2) generated for the layout activity_system_error: only the views the code uses.
package kotlinx.android.synthetic.main.activity_system_error

import android.app.Activity
import android.widget.Button

import com.net.eki.app.R

val Activity.back_button get() = findViewById<Button>(R.id.back_button)
