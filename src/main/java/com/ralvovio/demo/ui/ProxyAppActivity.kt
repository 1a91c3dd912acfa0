/*
 * Lets the user choose which installed apps go through the proxy and switch per-app proxying on or
 * off. AppAdapter keeps the full installed list in apps, the chosen package names in
 * selectedPackages, and the shown, filtered rows in items. The installed list is loaded on an io
 * thread, marked from the saved package list, sorted, and then shown on the main thread. Tapping a
 * row toggles its package and saves every selected app through VpnManager.saveAppList, and the
 * search box filters rows by label or package name. A popup menu either selects apps named by a
 * remote list or clears every selection and turns proxying off.
 */
package com.ralvovio.demo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.icu.text.Collator
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.connect.AppInfo
import com.ralvovio.connect.VpnManager
import com.ralvovio.demo.CollectionUtil
import com.ralvovio.demo.CollectionUtils
import com.ralvovio.demo.R
import com.ralvovio.demo.StringUtils
import com.ralvovio.presentation.remote.RemoteConfigManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import java.util.Locale

/**
 * proxy list ui
 */
class ProxyAppActivity : ParentActivity() {
    /**
     * Assigned in initView before loading starts; every callback below reads it, so none may run
     * before that.
     */
    lateinit var adapter: AppAdapter

    @SuppressLint("NotifyDataSetChanged")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // vpn switch
        findViewById<SwitchCompat>(R.id.switchProxy).isChecked =
            VpnManager.isProxyAppEnabled
        // Each row's enabled state and switch depend on the global flag, so every row is redrawn
        // when it changes.
        findViewById<SwitchCompat>(R.id.switchProxy).setOnCheckedChangeListener { buttonView, isChecked ->
            VpnManager.setProxyAppEnabled(isChecked)
            adapter.notifyDataSetChanged()
        }
        // app list
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter = AppAdapter(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // The stored list is split into package names and fills selectedPackages before loading,
        // so isAppProxied can mark apps as they arrive.
        val saveList = VpnManager.proxyAppList
        adapter.selectedPackages.addAll(StringUtils.splitToList(saveList))
        showLoading()
        // doOnNext copies the loaded list into adapter.apps on the io thread, and the filter and
        // saveProxiedApps later read that full list.
        VpnManager.installedApps
            .doOnNext { appList: List<AppInfo> ->
                adapter.apps.clear()
                adapter.apps.addAll(
                    appList
                )
            }
            .map { appInfos: List<AppInfo> ->
                // mark proxied apps, then sort by name and by natural order
                for (ai in appInfos) {
                    // Each app's selected flag mirrors its membership in selectedPackages.
                    ai.setSelected(isAppProxied(ai))
                }
                CollectionUtils.sortWith(
                    appInfos,
                    ProxyAppNameComparator()
                )
                CollectionUtils.sortWith(
                    appInfos,
                    ProxyAppComparator()
                )
                appInfos
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { appList: List<AppInfo> ->
                    adapter.appendItems(
                        appList,
                        false
                    )
                    // On error the stack trace is printed and loading hidden, and no rows are
                    // appended.
                    dismissLoading()
                },
                { error: Throwable -> error.printStackTrace(); dismissLoading() })
        // search
        findViewById<SearchView>(R.id.search).onActionViewExpanded()
        // Each keystroke refilters, and clearing the text brings back all apps.
        findViewById<SearchView>(R.id.search).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already follows every change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                adapter.filter.filter(newText)
                return true
            }
        })
        // more action
        findViewById<ImageView>(R.id.actionMore).setOnClickListener { v: View ->
            val popupMenu = PopupMenu(
                this, v
            )
            popupMenu.menuInflater.inflate(R.menu.menu_proxy_app, popupMenu.menu)
            popupMenu.show()
            popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                if (item.itemId == R.id.actionAuto) {
                    // reset proxy list
                    resetSelection()
                    // open ks
                    VpnManager.setProxyAppEnabled(true)
                    // The stored list is cleared first; the matches from the remote list are saved
                    // later by saveProxiedApps.
                    VpnManager.saveAppList(null)
                    findViewById<SwitchCompat>(R.id.switchProxy).isChecked = true
                    // update selection
                    showLoading()
                    // Only apps currently in adapter.items are matched, so the remote list selects
                    // among the rows being shown.
                    RemoteConfigManager.loadProxyList()
                        .subscribe(
                            { list: List<String> ->
                                for (ai in adapter.items) {
                                    // For example, if the remote list holds a package that a shown
                                    // app has, that app is flagged and its package joins
                                    // selectedPackages.
                                    if (list.contains(ai.packageName)) {
                                        ai.setSelected(true)
                                        adapter.selectedPackages.add(ai.packageName)
                                    }
                                }
                                CollectionUtils.sortWith(
                                    adapter.items, ProxyAppComparator()
                                )
                                // Persists every selected app from the full list, then redraws all
                                // rows with the new flags and order.
                                saveProxiedApps()
                                dismissLoading()
                                adapter.notifyDataSetChanged()
                            }
                        ) { error: Throwable ->
                            dismissLoading()
                        }
                    // Returning true marks the menu item as handled.
                    return@setOnMenuItemClickListener true
                }
                if (item.itemId == R.id.actionReset) {
                    // reset proxy list
                    resetSelection()
                    // close ks
                    VpnManager.setProxyAppEnabled(false)
                    VpnManager.saveAppList(null)
                    findViewById<SwitchCompat>(R.id.switchProxy).isChecked = false
                    return@setOnMenuItemClickListener true
                }
                // Any other menu item is left unhandled.
                false
            }
        }
    }

    /**
     * check if app is proxied
     */
    private fun isAppProxied(ai: AppInfo): Boolean {
        // Matching is by package name only, checked against the set of chosen packages.
        return adapter.selectedPackages.contains(ai.packageName)
    }

    /**
     * reset proxy selection
     */
    private fun resetSelection() {
        // Clears both the package set and every shown row's flag, re-sorts by label, then reruns
        // the filter with an empty query so items is rebuilt from the full list.
        adapter.selectedPackages.clear()
        for (ai in adapter.items) {
            ai.setSelected(false)
        }
        CollectionUtils.sortWith(adapter.items, ProxyAppNameComparator())
        adapter.filter.filter("")
    }

    /**
     * save the proxied apps as the proxy list
     */
    private fun saveProxiedApps() {
        // Selected apps are taken from the full apps list, not the filtered rows, so selections
        // hidden by a search are still saved. The subscriber runs on an io thread because of
        // observeOn.
        Observable.from(adapter.apps)
            .filter { ai: AppInfo -> this.isAppEnabled(ai) }
            .toList()
            .observeOn(Schedulers.io())
            .subscribe { appList: List<AppInfo> ->
                saveSelection(
                    appList
                )
            }
    }

    /**
     * save proxy list
     */
    private fun saveSelection(appList: List<AppInfo>) {
        VpnManager.saveAppList(appList)
    }

    /**
     * check if app is selected for proxy
     */
    private fun isAppEnabled(ai: AppInfo): Boolean {
        // Same test as isAppProxied: membership of the package name in selectedPackages.
        return isAppProxied(ai)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy_app)
    }

    /**
     * sorted by the apps' natural order
     */
    class ProxyAppComparator : Comparator<AppInfo?> {
        /**
         * A null lhs compares as equal to anything, giving 0.
         */
        override fun compare(lhs: AppInfo?, rhs: AppInfo?): Int {
            return lhs?.compareTo(
                rhs
            ) ?: 0
        }
    }

    /**
     * sorted by app name
     */
    class ProxyAppNameComparator : Comparator<AppInfo?> {
        override fun compare(lhs: AppInfo?, rhs: AppInfo?): Int {
            // Compares labels with a Chinese-locale collator, using android.icu on API 24 and
            // above and java.text below that.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Collator.getInstance(
                    Locale.CHINA
                )
                    .compare(lhs?.label, rhs?.label)
            } else {
                java.text.Collator.getInstance(
                    Locale.CHINA
                ).compare(lhs?.label, rhs?.label)
            }
        }
    }

    /**
     * proxy list
     */
    inner class AppAdapter(context: Context?) : AdapterPlus<AppInfo>(
        context
    ), Filterable {
        /**
         * Full installed app list; items holds only the rows that pass the current filter.
         */
        val apps: MutableList<AppInfo> = ArrayList()
        /**
         * The one source of truth for which packages are proxied; row flags are rebuilt from it.
         */
        val selectedPackages: HashSet<String> = HashSet()
        override fun createViewHolder(
            group: ViewGroup,
            viewType: Int,
            inflater: LayoutInflater
        ): PlusViewHolder<AppInfo> {
            return AppViewHolder(
                inflateItemView(R.layout.item_proxy_app, group)
            )
        }

        override fun getFilter(): Filter {
            return filterImpl
        }

        private val filterImpl: Filter = object : Filter() {
            // Android runs this off the main thread, and it reads apps and selectedPackages from
            // there.
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val filtered: MutableList<AppInfo> = ArrayList()
                // An empty query or an empty app list keeps every app. Otherwise, a query such as
                // "map" keeps the apps whose label or package name contains it, as judged by
                // StringUtils.contains.
                if (!CollectionUtil.isEmpty(apps) && !TextUtils.isEmpty(
                        constraint
                    )
                ) {
                    for (ai in apps) {
                        // An app that throws during matching is logged and left out, and filtering
                        // goes on with the rest.
                        try {
                            if (StringUtils.contains(
                                    ai.label
                                        .toString(), constraint
                                ) || StringUtils.contains(
                                    ai.packageName,
                                    constraint
                                )
                            ) {
                                filtered.add(ai)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    filtered.addAll(apps)
                }
                // Flags are rebuilt here because selections may have changed since the list was
                // loaded.
                for (ai in filtered) {
                    ai.setSelected(isAppProxied(ai))
                }
                CollectionUtils.sortWith(
                    filtered, ProxyAppNameComparator()
                )
                CollectionUtils.sortWith(
                    filtered, ProxyAppComparator()
                )
                filterResults.values = filtered
                filterResults.count = filtered.size
                return filterResults
            }

            // Replaces the shown rows with the filtered list on the main thread.
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                clearItems()
                try {
                    appendItems(
                        results.values as List<AppInfo>, false
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        inner class AppViewHolder(itemView: View) :
            PlusViewHolder<AppInfo>(
                itemView
            ) {
            public override fun bind(position: Int, appInfo: AppInfo) {
                // Rows are disabled while proxying is off, and the switch shows on only when
                // proxying is enabled and the app is selected.
                itemView.isEnabled = VpnManager.isProxyAppEnabled
                itemView.findViewById<ImageView>(R.id.image)
                    .setImageDrawable(appInfo.icon)
                itemView.findViewById<TextView>(R.id.textName).setText(appInfo.label)
                itemView.findViewById<TextView>(R.id.textPackage)
                    .setText(appInfo.packageName)
                itemView.findViewById<SwitchCompat>(R.id.switchEnable).setChecked(
                    VpnManager.isProxyAppEnabled && isAppProxied(appInfo)
                )
            }

            init {
                // A disabled row receives no clicks, so selections change only while proxying is
                // on. Each tap flips the package's membership, redraws this row and saves the
                // whole selection.
                itemView.setOnClickListener { v: View ->
                    if (isAppProxied(data!!)) {
                        selectedPackages.remove(data!!.packageName)
                    } else {
                        selectedPackages.add(data!!.packageName)
                    }
                    refreshItemAt(
                        position
                    )
                    saveProxiedApps()
                }
            }
        }
    }
}
