/*
 * Lists language names from setItems and marks the row at selectedIndex selected, starting from
 * the index given at construction. Each bind installs a tap handler that reads the row's position
 * at tap time, rebinds the previously and newly selected rows, and then passes the new index to
 * onClick.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.azmobile.languagepicker.languages.Language
import com.elrelin.mirrorphotoeditor.R

/**
 * Language rows with one highlighted. A tap moves the highlight and reports the row's position.
 */
class LanguageAdapter(
    private var selectedIndex: Int,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    private var items: List<Language> = emptyList()

    fun setItems(items: List<Language>) {
        // Replaces the whole list and rebinds every row. selectedIndex is kept as an index, so it
        // now marks whatever language sits at that position.
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = items[position].name
        holder.itemView.isSelected = position == selectedIndex
        holder.itemView.setOnClickListener {
            val previous = selectedIndex
            selectedIndex = holder.bindingAdapterPosition
            notifyItemChanged(previous)
            notifyItemChanged(selectedIndex)
            onClick(selectedIndex)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvLanguageName)
    }
}
