/*
 * Shows the countries as a list and returns the tapped one to the calling activity. The list is a
 * copy of the injected `Countries`, sorted by localized name, with one entry inserted first.
 * Tapping a row looks the country up in the adapter, puts three extras in the result intent and
 * finishes. Each row is built by a holder that is stored in the row's tag, so a recycled row
 * reuses its holder and only rebinds text.
 */
package com.obmera.medachat.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medachat.R
import com.obmera.medachat.utils.country.Countries
import com.obmera.medachat.utils.country.Country

import java.util.Collections

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class CountryPickerActivity : BaseActivity() {
    /**
     * The container is built lazily, on first use. The `countries` delegate first uses it in
     * onCreate.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }

    override val layoutId = R.layout.activity_country_picker

    private val countries by instance<Countries>()

    private lateinit var adapter: CountryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.countryPickerActivityTitle)

        findViewById<ListView>(R.id.countriesList).setOnItemClickListener { _, _, position, _ ->
            val selectedCountry = adapter.getItem(position)
            // The extras are the string resource id of the name, the dialling code without a "+",
            // and the short name.
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("country_id", selectedCountry.fullNameRes)
                    .putExtra("country_code", selectedCountry.phoneCode)
                    .putExtra("country_shortname", selectedCountry.shortName))
            finish()
        }

        // Sort by localized name, then pin Ethiopia to the top
        val countries = ArrayList(countries.countries).apply {
            // The comparator resolves both names from resources on every comparison.
            // String.compareTo orders by UTF-16 code units, not by locale collation, so accented
            // or non-Latin names sort after plain Latin ones.
            Collections.sort(this, CountriesComparator())
            // This entry is added after the sort, so it stays at index 0 and every sorted entry
            // shifts down by one.
            add(0, Country("251", "ET", R.string.ET))
        }

        adapter = CountryAdapter(countries)

        findViewById<ListView>(R.id.countriesList).adapter = adapter
    }

    /**
     * The home arrow enabled in setupToolbar acts like back. No result is set on this path, so the
     * caller receives RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun setupToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    inner class CountriesComparator : Comparator<Country> {
        override fun compare(country1: Country, country2: Country): Int {
            val name1 = getString(country1.fullNameRes)
            val name2 = getString(country2.fullNameRes)

            return name1.compareTo(name2)
        }

    }

    inner class CountryAdapter(private var countries: ArrayList<Country>) : BaseAdapter() {

        private var context: Context = this@CountryPickerActivity

        override fun getCount() = countries.size

        override fun getItem(position: Int) = countries[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: CountryViewHolder
            if (convertView != null && convertView.tag != null) {
                holder = convertView.tag as CountryViewHolder
            } else {
                holder = CountryViewHolder()
            }

            return holder.getView(convertView, getItem(position), position, parent, context)
        }

        inner class CountryViewHolder : ViewHolder<Country>() {
            private lateinit var name: TextView
            private lateinit var code: TextView

            override fun unbind(full: Boolean) {
                name.text = ""
                code.text = ""
            }

            override fun bind(data: Country, position: Int, context: Context) {
                name.text = context.getString(data.fullNameRes)
                // For example, phoneCode "251" is shown as "+251".
                code.text = "+${data.phoneCode}"
            }

            override fun init(data: Country, parent: ViewGroup, context: Context): View {
                // With a null parent, the layout_ attributes on the item's root view are not
                // applied.
                val view = LayoutInflater.from(context).inflate(R.layout.item_country_picker, null)

                view.apply {
                    name = findViewById(R.id.countryName)
                    code = findViewById(R.id.countryCode)
                }

                return view
            }
        }

    }

    abstract inner class ViewHolder<T> {
        var id: Long = 0
        private var view: View? = null

        @Deprecated("")
        fun getView(recycleView: View?, data: T, pos: Int, viewGroup: ViewGroup, context: Context): View {
            // A null recycleView means a new row. init inflates it, and the tag lets the adapter
            // find this holder again. bind runs on every call, and `view` is non-null at the
            // return.
            view = recycleView
            if (view == null) {
                view = init(data, viewGroup, context)
                view?.tag = this
            }
            bind(data, pos, context)
            return view!!
        }

        open fun unbind(full: Boolean) {

        }

        abstract fun bind(data: T, position: Int, context: Context)

        @Deprecated("")
        abstract fun init(data: T, viewGroup: ViewGroup, context: Context): View
    }
}
