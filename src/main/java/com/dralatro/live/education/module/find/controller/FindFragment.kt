/*
 * Shows a medal view and an entrance view, registers itself as the listener on both once the
 * layout exists, and reloads both together through refresh. Refresh runs after the student
 * changes, on the refresh-all and season-reward callbacks, and each time the fragment becomes
 * visible.
 */
package com.dralatro.live.education.module.find.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dralatro.live.education.R
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.credit.NewUserManager
import com.dralatro.live.education.module.find.widget.EntranceView
import com.dralatro.live.education.module.find.widget.MedalView

class FindFragment : BaseFragment(), MedalView.MedalListener, EntranceView.EntranceListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_find2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe calls skip registration when the layout lacks either view.
        getView()!!.findViewById<MedalView>(R.id.view_medal)?.listener = this
        getView()!!.findViewById<EntranceView>(R.id.view_entrance)?.listener = this
    }

    override fun onStudentChanged(ucid: Int) {
        super.onStudentChanged(ucid)
        refresh()
    }

    override fun onRefreshAllViews() {
        refresh()
    }

    override fun onSeasonReward() {
        refresh()
    }

    /**
     * Reloads medals and requests modules; view!! throws unless the fragment's view currently
     * exists.
     */
    fun refresh() {
        view!!.findViewById<MedalView>(R.id.view_medal)?.refresh()
        view!!.findViewById<EntranceView>(R.id.view_entrance)?.requestModules()
    }

    private var mNewUserManager: NewUserManager? = null

    override fun onVisible() {
        super.onVisible()

        // The manager is created once, when a context is available, and reused after that;
        // new-user state is requested on every visible, before the refresh.
        if (mNewUserManager == null && context != null) {
            mNewUserManager = NewUserManager(context!!)
        }
        mNewUserManager?.requestNewUserState()

        refresh()
    }

    companion object {
        @JvmStatic
        fun newInstance() = FindFragment()
    }

}
