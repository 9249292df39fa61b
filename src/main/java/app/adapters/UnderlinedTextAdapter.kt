package app.adapters

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.zenrovel.mosaic.R

/**
 * Shows each string underlined. Resource id 0 is passed because getView inflates its own row
 * layout.
 */
class UnderlinedTextAdapter(context: Context, aboutUrls: Array<String>)
        : ArrayAdapter<String>(context, 0, aboutUrls) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get the data item for this position
        val urlName = getItem(position)
        // Check if an existing view is being reused, otherwise inflate the view
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.about_single_item_layout, parent, false)
        // Lookup view for data population
        val urlNameUnderlined = view.findViewById<View>(R.id.ctv_AboutFragment_urlname) as TextView
        val content = SpannableString(urlName)
        // The span covers the whole text. It is exclusive at both ends, so text inserted at the
        // edges is not underlined.
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        urlNameUnderlined.text = content
        // Return the completed view to render on screen
        return view
    }
}
