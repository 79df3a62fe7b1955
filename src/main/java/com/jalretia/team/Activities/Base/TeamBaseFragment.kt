/*
 * Base fragment that holds a Realm instance for subclasses and listens to the realtime manager.
 * The realm is fetched the first time a view callback runs, and it is closed in onDestroy only if
 * it was fetched.
 */
package com.jalretia.team.Activities.Base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface

import io.realm.Realm

@Suppress("PropertyName")
open class TeamBaseFragment : Fragment(), RealtimeManagerInterface {

    companion object{
        const val TAG: String = "TeamBaseFragment"
    }

    lateinit var realm: Realm

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The isInitialized check means a recreated view keeps the existing instance and does not
        // overwrite it.
        if (!this::realm.isInitialized) {
            Log.e(TAG, "Realm instance allocated!")
            realm = RealmManager.getRealmInstance()
        }
        // With no layout id passed to the Fragment constructor this returns null, so subclasses
        // inflate their own view.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        RealtimeManager.addListener(this)

        // Repeats the fetch in case a subclass overrides onCreateView without calling super.
        if (!this::realm.isInitialized) {
            Log.e(TAG, "Realm instance allocated!")
            realm = RealmManager.getRealmInstance()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RealtimeManager.removeListener(this)

        Log.e(TAG, "Realm instance closed!")
        // If no view was ever created, realm is still unset and reading it would throw, so closing
        // is skipped.
        if (this::realm.isInitialized) {
            RealmManager.closeRealmInstance(realm)
        }
    }

}
