/*
 * Activity that hosts a three-tab bar and swaps fragments into one container, while also serving
 * map data and sharing. onCreate sets the tab highlight, wires the tab clicks and adds the first
 * map list; each tab click sets the highlight and then calls handleOptionClick, which picks the
 * fragment and sets isFavorite. Starred state is kept in the private SharedPreferences file
 * "Minecraft", keyed by each map's title_def; getMaps parses maps.json from assets, marks starred
 * entries and, when isFavorite is true, keeps only those. sendMap copies a map's asset into
 * internal storage, exposes it through a FileProvider and asks one fixed app package to open it,
 * with a store page as fallback.
 */
package com.pd.worldmap.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pd.worldmap.Common.add
import com.pd.worldmap.Common.copyInputStreamToFile
import com.pd.worldmap.Common.replace
import com.pd.worldmap.R
import com.pd.worldmap.ui.fragments.GuideFragment
import com.pd.worldmap.ui.fragments.MapsFragment
import com.pd.worldmap.ui.models.Map
import java.io.File
import java.io.IOException

class Maps : AppCompatActivity() {
    /**
     * Read by getMaps to decide whether to filter, so it must be set before the list fragment asks
     * for maps.
     */
    var isFavorite: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        init()
        setListeners()

        // The first list is added and put on the back stack; later tab switches replace it without
        // adding entries.
        MapsFragment.newInstance().add(supportFragmentManager, true)
    }

    /**
     * Each tab has a plain and an active card, and exactly one of the two is visible; this starts
     * with the maps tab active.
     */
    fun init() {
        findViewById<CardView>(R.id.cv_maps).visibility = View.GONE
        findViewById<CardView>(R.id.cv_maps_active).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_guide_active).visibility = View.GONE
        findViewById<CardView>(R.id.cv_guide).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_starred).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_starred_active).visibility = View.GONE
    }

    /**
     * A title that was never starred has no key and returns false.
     */
    fun getStarred(title: String): Boolean {
        val sharedPreferences = applicationContext.getSharedPreferences("Minecraft", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(title, false)
    }

    /**
     * Maps sharing the same title_def share one flag; apply writes to disk asynchronously.
     */
    fun addToStarred(map: Map) {
        val sharedPreferences = applicationContext.getSharedPreferences("Minecraft", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(map.title_def, true)
        editor.apply()

    }

    /**
     * Removing the key, rather than storing false, makes getStarred fall back to its default
     * false.
     */
    fun removeFromStarred(map: Map) {
        val sharedPreferences = applicationContext.getSharedPreferences("Minecraft", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(map.title_def)
        editor.apply()

    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_maps).setOnClickListener {
            findViewById<CardView>(R.id.cv_maps).visibility = View.GONE
            findViewById<CardView>(R.id.cv_maps_active).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_guide_active).visibility = View.GONE
            findViewById<CardView>(R.id.cv_guide).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_starred).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_starred_active).visibility = View.GONE
            // Page codes are 1 for maps, 2 for starred and 3 for guide.
            handleOptionClick(1)
        }
        findViewById<LinearLayout>(R.id.ll_guide).setOnClickListener {
            findViewById<CardView>(R.id.cv_maps).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_maps_active).visibility = View.GONE
            findViewById<CardView>(R.id.cv_guide_active).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_guide).visibility = View.GONE
            findViewById<CardView>(R.id.cv_starred).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_starred_active).visibility = View.GONE
            handleOptionClick(3)
        }
        findViewById<LinearLayout>(R.id.ll_starred).setOnClickListener {
            findViewById<CardView>(R.id.cv_maps).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_maps_active).visibility = View.GONE
            findViewById<CardView>(R.id.cv_guide_active).visibility = View.GONE
            findViewById<CardView>(R.id.cv_guide).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv_starred).visibility = View.GONE
            findViewById<CardView>(R.id.cv_starred_active).visibility = View.VISIBLE
            handleOptionClick(2)
        }
    }

    /**
     * Both page 1 and page 2 show a fresh MapsFragment and differ only by isFavorite; any code
     * other than 1 to 3 does nothing.
     */
    fun handleOptionClick(page: Int) {
        if (page == 1) {
            isFavorite = false
            MapsFragment.newInstance().replace(supportFragmentManager, false)
        } else if (page == 2) {
            isFavorite = true
            MapsFragment.newInstance().replace(supportFragmentManager, false)
        } else if (page == 3)
            GuideFragment.newInstance().replace(supportFragmentManager, false)

    }

    /**
     * The read check runs first, then the write check. When a permission is missing, the method
     * only requests it (code 103 for read, 102 for write) and returns without sharing, so the user
     * must tap again after granting it.
     */
    fun sendMap(map: Map) {
        val permissionCheck = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                103
            )
        } else {
            val permissionCheck2 = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    102
                )
            } else {
                // The copy lands in filesDir under the asset's name and overwrites earlier copies;
                // getUriForFile throws IllegalArgumentException if no provider path covers this
                // file.
                val file = File(applicationContext.filesDir.path + "/${map.file}")
                val fileInputStream = applicationContext.assets.open("files/${map.file}")
                // use closes the asset stream, because copyInputStreamToFile only closes the file
                // side.
                fileInputStream.use { file.copyInputStreamToFile(it) }
                val shareUri =
                    FileProvider.getUriForFile(
                        applicationContext,
                        applicationContext.packageName + ".provider",
                        file
                    )
                Log.d("MapShare", "*/*")
                val intent = Intent()
                // The URI is sent both as data and as EXTRA_STREAM, and the read grant lets the
                // target app open this content URI.
                intent.setDataAndType(shareUri, "*/*")
                intent.action = Intent.ACTION_VIEW
                intent.setPackage("com.mojang.minecraftpe")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, shareUri)
                // If the target package is missing, startActivity throws; any exception leads to
                // opening the store page URL instead.
                try {
                    startActivity(
                        intent
                    )
                } catch (e: Exception) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe&hl=en")
                    startActivity(intent)
                }
            }
        }
    }

    fun getMaps(): List<Map> {
        val data = getJsonDataFromAsset(applicationContext, "maps.json")
        // Gson builds a mutable ArrayList, so the starred filter below can remove entries in
        // place.
        val maps = Gson().fromJson<ArrayList<Map>>(data, object : TypeToken<List<Map>>() {}.type)
        for (i in 0 until maps.size) {
            val starred = getStarred(maps[i].title_def)
            // Only true is written, so an entry already starred in the JSON stays starred.
            if (starred) maps[i].isStarred = true
        }
        if (isFavorite) {
            // The index only advances when the current item is kept
            var i = 0
            while (i < maps.size)
                if (!maps[i].isStarred) maps.remove(maps[i])
                else i++
        }
        return maps

    }

    /**
     * Returns the whole asset as text, or null after printing the stack trace when the asset
     * cannot be read.
     */
    fun getJsonDataFromAsset(context: Context, fileName: String): String? {
        val jsonString: String
        try {
            jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return null
        }
        return jsonString
    }

    /**
     * Only delegates, so the default back handling runs: pop a back-stack entry if there is one,
     * otherwise finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
