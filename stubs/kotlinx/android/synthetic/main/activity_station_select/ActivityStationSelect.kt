// Stand-in for the view properties that the kotlinx.android.synthetic compiler plugin (gone from
// Kotlin 2) generated for the layout activity_station_select: only the views the code uses.
package kotlinx.android.synthetic.main.activity_station_select

import android.app.Activity
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.net.eki.app.R

val Activity.title_label_text_view get() = findViewById<TextView>(R.id.title_label_text_view)

val Activity.station_name_list get() = findViewById<GridView>(R.id.station_name_list)

val Activity.close_image_button get() = findViewById<ImageView>(R.id.close_image_button)
